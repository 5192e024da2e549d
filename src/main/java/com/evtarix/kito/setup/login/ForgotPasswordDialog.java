/*
 * Dialog that asks for an e-mail address, keeping the OK button enabled only while the field holds
 * a valid e-mail. Each text change rechecks the field through enableOK. Pressing OK hands the
 * trimmed address to the hosting context, but only when that context implements
 * OnForgotPasswordInputListener. Either button then closes the dialog.
 */
package com.evtarix.kito.setup.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

/** Dialog asking for the user's e-mail address when the password is forgotten */
public class ForgotPasswordDialog extends Dialog implements View.OnClickListener, TextWatcher, OnFocusChangeListener
{
    private Button                         btnCancel                 = null;
    private Button                         btnOk                     = null;
    private EditText                       edtUserEmail              = null;

    /**
     * Stays null when the context does not implement the interface; OK then just closes the
     * dialog.
     */
    private OnForgotPasswordInputListener mOnForgotPasswordInputListener = null;

    public ForgotPasswordDialog(Context context, boolean cancelable, String userName)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgot_password_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(cancelable);
        if(context instanceof OnForgotPasswordInputListener)
            mOnForgotPasswordInputListener = (OnForgotPasswordInputListener) context;

        // Order matters: init looks up the views that setListener and enableOK use. enableOK runs
        // last so the button state matches a pre-filled userName.
        init(userName);
        setListener();
        enableOK();
    }

    private void init(String userName)
    {
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);
        edtUserEmail = (EditText) findViewById(R.id.edtUserName);
        if(userName != null)
            edtUserEmail.setText(userName);
    }

    private void setListener()
    {
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        edtUserEmail.addTextChangedListener(this);
        edtUserEmail.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Any clicked view other than OK, which is the Cancel button here, only dismisses the
        // dialog without a callback.
        switch(v.getId())
        {
            case R.id.btnOk:
                if(mOnForgotPasswordInputListener != null)
                    mOnForgotPasswordInputListener.onInputSet(edtUserEmail.getText().toString().trim());
                break;

            default:
                break;
        }
        dismiss();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Runs on every edit, so the OK button tracks the field as the user types.
     */
    @Override public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        enableOK();
    }

    @Override public void afterTextChanged(Editable s)
    {
    }

    /**
     * Uses Utils.validateEmail to decide the button state. Both the enabled flag and the
     * background drawable are switched, so the button looks disabled as well as ignoring taps.
     */
    private void enableOK()
    {
        boolean enabled = false;
        if(Utils.validateEmail(edtUserEmail.getText().toString()))
            enabled = true;

        btnOk.setEnabled(enabled);
        if(enabled)
            btnOk.setBackgroundResource(R.drawable.dialog_right_button);
        else
            btnOk.setBackgroundResource(R.drawable.dialog_right_button_disable);
    }

    private void log(String method, String info)
    {
        Utils.loge("ForgotPasswordDialog", method, info);
    }

    @Override public void onFocusChange(View v, boolean hasFocus)
    {
        // Keeps the soft keyboard shown whenever the e-mail field gains focus.
        if(hasFocus)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public interface OnForgotPasswordInputListener
    {
        public void onInputSet(String username);
    }
}
