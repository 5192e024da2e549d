/*
 * Shows an untitled dialog with a transparent background that displays the email of the
 * credentials held by DBObjectHolder and asks for a password. The OK button is enabled only while
 * the field holds at least four characters, and this is checked again on every text change.
 * Pressing OK passes the typed text to the listener set with setOnPasswordInputListener, and any
 * button click then dismisses the dialog.
 */
package com.evtarix.kito.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.middleware.db.DBObjectHolder;

public class DeactiveAccountPasswordDialog extends Dialog
                                                implements View.OnClickListener,
                                                            TextWatcher, View.OnFocusChangeListener {
    private Button btnCancel = null;
    private Button btnOk = null;

    private EditText edtUserPassword = null;
    private IDeactiveAccountPassword mIDeactiveAccountPassword = null;

    /**
     * requestWindowFeature must come before setContentView, and the layout must be set before init
     * looks up its views; enableOK runs last so OK starts disabled for the empty field.
     */
    public DeactiveAccountPasswordDialog(Context context, boolean cancelable) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deactive_account_password_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        setCancelable(cancelable);

        init();
        setListener();
        enableOK();
    }

    /**
     * The listener is read only when OK is clicked, so it can be set at any time before that;
     * without one, the typed password is discarded.
     */
    public void setOnPasswordInputListener(IDeactiveAccountPassword deactiveAccountPassword) {
        mIDeactiveAccountPassword = deactiveAccountPassword;
    }

    private void init() {
        btnCancel = (Button)findViewById(R.id.btnCancel);
        btnOk = (Button)findViewById(R.id.btnOk);
        edtUserPassword = (EditText)findViewById(R.id.edtUserPassword);

        // Requires DBObjectHolder to already hold user credentials when the dialog is constructed.
        TextView txtUserEmail = ((TextView)findViewById(R.id.txtUserEmail));
        txtUserEmail.setText(DBObjectHolder.getInstance().
                getUserCredentials().getEmail());
    }

    private void setListener() {
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        edtUserPassword.addTextChangedListener(this);
        edtUserPassword.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only OK has a case; Cancel and any other clicked view fall through to dismiss without
        // notifying the listener.
        switch(v.getId()) {
            case R.id.btnOk:
                if(mIDeactiveAccountPassword != null) {
                    mIDeactiveAccountPassword.onInputSet(edtUserPassword.getText().toString());
                }
                break;
        }
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        enableOK();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void enableOK() {
        boolean enable = false;
        // Three characters leave OK disabled and four enable it; the background drawable below is
        // swapped to match the enabled state.
        if(edtUserPassword.getText().toString().length() >= 4) {
            enable = true;
        }

        btnOk.setEnabled(enable);

        if(enable) {
            btnOk.setBackgroundResource(R.drawable.dialog_right_button);
        }else {
            btnOk.setBackgroundResource(R.drawable.dialog_right_button_disable);
        }
    }

    /**
     * Interface for listening the user input set from the user.
     */
    public interface IDeactiveAccountPassword {
        void onInputSet(String password);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Keeps the soft keyboard shown once the password field gains focus; losing focus does not
        // change the mode back.
        if(hasFocus) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
