package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

/**
 * Two-button dialog that reports true for OK and false for Cancel, then always dismisses.
 */
public class ConfirmationDialog extends Dialog implements View.OnClickListener {

    private Button btnCancel = null;

    private Button btnOK = null;

    private TextView txtTitle = null;

    private TextView txtMessage = null;

    private IConfirmationDialog mConfirmationDialog = null;

    /**
     * call back interface
     */
    public interface IConfirmationDialog {

        public void onConfirmation(boolean isConfirmed);
    }

    /**
     * Constructor which is used for setting the values for title and message
     * 
     * @param context
     *            <code>Context</code>
     * @param strTitle
     *            <code>String</code>
     * @param strMessage
     *            <code>String</code>
     * @param isCancelable
     *            as <code>boolean</code>
     */
    public ConfirmationDialog(Context context, String strTitle, String strMessage, boolean isCancelable) {

        // Window features must be requested before setContentView.
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(isCancelable);
        setContentView(R.layout.confirmation_dialog);

        // Views are looked up after setContentView, so findViewById can find them. The listener
        // and text setup that follow depend on them.
        init();
        setListener();

        // A null or blank title or message keeps the layout's own text.
        updateScreenMessage(strTitle, strMessage);

    }

    /**
     * Set the Confirmation dialog listener
     * 
     * @param confirmationDialog
     *            <code>IConfirmationDialog</code> listener
     */
    public void setOnConfirmationListener(IConfirmationDialog confirmationDialog) {

        this.mConfirmationDialog = confirmationDialog;
    }

    /**
     * * Constructor which is used for setting the values for title and message,
     * text color of ok and cancel buttons
     * 
     * @param context
     *            <code>Context</code>
     * @param strTitle
     *            <code>String</code>
     * @param strMessage
     *            <code>String</code>
     * @param isCancelable
     *            as <code>boolean</code>
     * @param strPositiveButton
     *            as <code>String</code> set ok button
     * @param strCancelButton
     *            as <code>String</code> set cancel button
     * @param dialogTextColor
     *            as <code>int</code>
     */
    public ConfirmationDialog(Context context, String strTitle, String strMessage, boolean isCancelable,
            String strPositiveButton, String strCancelButton, int dialogTextColor) {

        // Chains to the basic constructor first, so the views exist before button text and colour
        // are applied.
        this(context, strTitle, strMessage, isCancelable);

        // Button texts are set as given, with no blank check, unlike the title and message.
        updateButtonText(strPositiveButton, strCancelButton);

        updateTextColor(dialogTextColor);
    }

    private void init() {

        btnOK = (Button) findViewById(R.id.btnOk);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);

    }

    private void setListener() {

        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void updateScreenMessage(String strTitle, String strMessage) {

        if (strTitle != null && strTitle.trim().length() > 0 && txtTitle != null) {

            txtTitle.setText(strTitle);
        }

        if (strMessage != null && strMessage.trim().length() > 0 && txtMessage != null) {

            txtMessage.setText(strMessage);
        }
    }

    /**
     * Update the text color of title, message, ok and cancel buttons
     * 
     * @param color
     *            as <code>int</code>
     */
    private void updateTextColor(int color) {

        // -1 means keep the layout's colours. -1 is also the int value of opaque white, so white
        // cannot be requested through this parameter.
        if (color != -1) {

            // title dialog
            txtTitle.setTextColor(color);

            // Message dialog
            txtMessage.setTextColor(color);

            // ok button
            btnOK.setTextColor(color);

            // cancel button
            btnCancel.setTextColor(color);
        }
    }

    /**
     * reset the button text
     * 
     * @param okButtonString
     *            <code>String</code>
     * @param cancelButtonString
     *            <code>String</code>
     */
    private void updateButtonText(String okButtonString, String cancelButtonString) {

        btnOK.setText(okButtonString);
        btnCancel.setText(cancelButtonString);
    }

    @Override
    public void onClick(View v) {

        // Closing through back or an outside tap, when cancelable, does not call the listener.
        switch (v.getId()) {

        case R.id.btnOk:

            if (mConfirmationDialog != null) {
                mConfirmationDialog.onConfirmation(true);
            }
            break;

        case R.id.btnCancel:

            if (mConfirmationDialog != null) {
                mConfirmationDialog.onConfirmation(false);
            }
            break;

        default:
            break;
        }

        // Runs for every click, including ids that match neither case.
        dismiss();

    }

    private void log(String methodName, String msg) {

        Utils.logi("ConfirmationDialog", methodName, msg);
    }
}
