package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

/**
 * Dialog with one button. OK notifies the optional listener and then closes the dialog.
 */
public class ResponseConfirmationDialog extends Dialog implements android.view.View.OnClickListener
{
	// Confirmation by user for which dialog is seen
	// Dialog title view
	private TextView txtTitle = null;
	// Dialog ok button
	private Button btnOK = null;
	// Dialog Message will be displayed here
	private TextView txtMessage = null;
	// Listener , on confirm button clicked
	private IResponseConfirmationDialog mResponseConfirmationDialog = null;

	public ResponseConfirmationDialog(Context context, String dialogTitle, String stringResponse, String okButtonTitle, boolean cancelable)
	{
		super(context);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.response_confirmation_dialog);

		// The transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		setCancelable(cancelable);

		log("ResponseConfirmationDialog", "");

		init();
		// get User interactions
		setListener();
		// setup dialog info if provided
		updateDialogInfo(dialogTitle, stringResponse, okButtonTitle);

	}// constructor

	/**
	 * Sets the listener called when the OK button is clicked
	 * 
	 * @param confirmationDialog
	 */
	public void setOnConfirmationListener(IResponseConfirmationDialog confirmationDialog)
	{
		this.mResponseConfirmationDialog = confirmationDialog;
	}

	/**
	 * Initialize views here
	 */
	private void init()
	{
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtMessage = (TextView) findViewById(R.id.txtMessage);

		btnOK = (Button) findViewById(R.id.btnOK);
	}// init()

	/**
	 * setting listener
	 */
	private void setListener()
	{
		btnOK.setOnClickListener(this);
	}

	private void updateDialogInfo(String dialogTitle, String msg, String okButtonTitle)
	{
		// A null or blank title, message or button text leaves the layout's default in place. The
		// title is made visible only when it has text.
		if(dialogTitle != null && dialogTitle.trim().length() > 0)
		{
			txtTitle.setVisibility(View.VISIBLE);
			txtTitle.setText(dialogTitle);
		}// if

		if(okButtonTitle != null && okButtonTitle.trim().length() > 0)
			btnOK.setText(okButtonTitle);

		if(msg != null && msg.trim().length() > 0)
			txtMessage.setText(msg);

	}// updateDialogInfo()

	/**
	 * it will set the text color for title , message and button
	 * 
	 * @param color
	 */
	private void setTextColor(int color)
	{
		// Colours apply only once the views have been found by init().
		if(txtTitle != null && txtMessage != null && btnOK != null)
		{
			txtTitle.setTextColor(color);
			txtMessage.setTextColor(color);
			btnOK.setTextColor(color);
		}
	}

	/**
	 * when dialog shows with a text color
	 * 
	 * @param context
	 * @param dialogTitle
	 * @param dialogMessage
	 * @param okButtonTitle
	 * @param cancelable
	 * @param titleColor
	 */
	public ResponseConfirmationDialog(Context context, String dialogTitle, String dialogMessage, String okButtonTitle, boolean cancelable, int titleColor)
	{
		// The colour is set after the main constructor, so the views already exist.
		this(context, dialogTitle, dialogMessage, okButtonTitle, cancelable);
		// to set color
		setTextColor(titleColor);

	}// constructor

	@Override
	public void onClick(View view)
	{

		// A null listener is allowed. The dialog still closes.
		if(mResponseConfirmationDialog != null)
			mResponseConfirmationDialog.onConfirmation();

		dismiss();
	}// onClick()

	/**
	 * Being implemented by the Activity, any caller who is using this dialog and wants callback result
	 */
	public interface IResponseConfirmationDialog
	{
		public void onConfirmation();
	}

	private void log(String methodName, String message)
	{
		Utils.logi("ResponseConfirmationDialog", methodName, message);
	}
}
