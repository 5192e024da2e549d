/*
 * Dialog that shows the user's e-mail and asks for a password. The OK button is enabled only once
 * the trimmed password is at least four characters long. Either button reports once to the hosting
 * context through OnSigninInputListener and then dismisses the dialog.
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
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

public class SigninDialog extends Dialog implements View.OnClickListener, TextWatcher, OnFocusChangeListener
{
    private Button                    btnCancel             = null;
    private Button                    btnOk                 = null;
    private EditText                  edtUserPassword       = null;

    /**
     * Set from the context in the constructor and cleared after the first callback, so each dialog
     * reports at most once.
     */
    private OnSigninInputListener     mOnSinginInputListener   = null;
    
    public SigninDialog(Context context, String userEmail, boolean cancelable)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.signin_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        log("SigninDialog", "");
        TextView txtUserEmail = (TextView)findViewById(R.id.txtUserEmail);
        // String concatenation turns a null userEmail into the text "null" instead of throwing.
        txtUserEmail.setText(""+userEmail);
        
        setCancelable(cancelable);
        // The context must implement OnSigninInputListener, or this cast throws ClassCastException
        // while the dialog is being built.
        mOnSinginInputListener = (OnSigninInputListener) context;
        init();
        setListener();
        // Runs after init and setListener so the OK button starts disabled for the empty field.
        enableDone();
    }

    private void init()
    {
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOk = (Button) findViewById(R.id.btnOk);
        edtUserPassword = (EditText) findViewById(R.id.edtUserPassword);
    }

    private void test()
    {
        edtUserPassword.setText("TEST_PASSWORD_PLACEHOLDER");
    }

    private void setListener()
    {
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        edtUserPassword.addTextChangedListener(this);
        edtUserPassword.setOnFocusChangeListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnOk:
                // OK passes the password as typed, without trimming, with true as the flag. Any
                // other view, such as Cancel, passes null with false.
                mOnSinginInputListener.onInputSet(edtUserPassword.getText().toString(), true);
                mOnSinginInputListener = null;
                break;

            default:
                mOnSinginInputListener.onInputSet(null, false);
                mOnSinginInputListener = null;
                break;
        }
        dismiss();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Rechecks the length on every edit so the OK button state follows the field.
        enableDone();
    }

    @Override public void afterTextChanged(Editable s)
    {
    }

    private void enableDone()
    {
        boolean enabled = false;
        // Trimmed length decides: "ab c " trims to "ab c", which is 4 characters and enables OK,
        // while "abc  " trims to 3 characters and leaves it disabled.
        if(edtUserPassword.getText().toString().trim().length() >= 4)
            enabled = true;

        btnOk.setEnabled(enabled);
        if(enabled)
            btnOk.setBackgroundResource(R.drawable.dialog_right_button);
        else
            btnOk.setBackgroundResource(R.drawable.dialog_right_button_disable);
    }

    @Override public void onFocusChange(View v, boolean hasFocus)
    {
        // Forces the soft keyboard visible when the password field gains focus.
        if(hasFocus)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void log(String method, String info)
    {
        Utils.loge("SigninDialog", method, info);
    }
    
    public interface OnSigninInputListener
    {
        public void onInputSet(String input, boolean isCancelled);
    }
}
