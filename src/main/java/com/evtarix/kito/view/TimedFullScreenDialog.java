package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtarix.kito.R;
import com.evtarix.kito.utils.Utils;

/**
 * Full screen dialog with an image and a message that dismisses itself after a given time. It has a callback method onClose which will execute on dismiss of dialog.
 */

public class TimedFullScreenDialog extends Dialog implements DialogInterface.OnDismissListener
{

	/**
	 * Called from onDismiss for every way the dialog closes.
	 */
	private ITimedDialogListener iTimedDialogListener = null;
	// Minimum time for which dialog will be displayed
	private final int MIN_TIME = 3000;

	/*
	 * For displaying popup message
	 */
	private Handler displayHandler = null;
	private Runnable displayRunnable = null;

	/**
	 * Constructor with param
	 * 
	 * @param context
	 *            Context
	 * @param canceledOnTouchOutside
	 *            the boolean parameter as per the need dialog to set the cancel flag
	 * @param header
	 *            Title, not displayed
	 * @param errorMessage
	 *            Message to display
	 * @param resourceId
	 *            Image resource to display
	 * @param definedTimeMs
	 *            Display time in milliseconds, at least MIN_TIME
	 */
	public TimedFullScreenDialog(Context context, boolean canceledOnTouchOutside, String header, String errorMessage, int resourceId, int definedTimeMs)
	{
		// This theme gives a translucent, full-screen window without a title bar.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timed_full_screen_dialog);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		logi("TimedFullScreenDialog get called", "");
		// The Handler binds to the constructing thread's Looper, so construction must happen on a
		// thread that has one, such as the UI thread.
		displayHandler = new Handler();
		displayRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// This dismiss also reaches onDismiss, which notifies the listener.
				dismiss();
			}
		};

		// to set resource image
		ImageView imgResource;
		imgResource = (ImageView) findViewById(R.id.imgWarningResource);
		imgResource.setImageResource(resourceId);
		// The flag controls whether the dialog can be cancelled. Either way, the timer still
		// closes it.
		setCancelable(canceledOnTouchOutside);
		// Timer expiry, cancel and cancelDisplayHandler() all lead to onDismiss.
		setOnDismissListener(this);

		updateScreenMessage(errorMessage);
		// Applying the default time limit,  IF defined time is less than MIN_TIME 
		if(definedTimeMs < MIN_TIME)
			definedTimeMs = MIN_TIME;

		// The timer starts at construction, not at show(). A request of 1000 ms becomes 3000 ms.
		displayHandler.postDelayed(displayRunnable, definedTimeMs);
	}// TimedFullScreenDialog()

	/**
	 * set the listener for callback on close
	 * 
	 * @param dialogListener
	 */
	public void setListener(ITimedDialogListener dialogListener)
	{
		this.iTimedDialogListener = dialogListener;
	}

	/**
	 * The argument is ignored. Any listener is cleared, so a later dismiss calls no one.
	 */
	public void reSetListener(ITimedDialogListener dialogListener)
	{
		this.iTimedDialogListener = null;
	}

	/**
	 * Removes the pending timer and then closes the dialog. Because the handler is set to null,
	 * repeated calls do nothing.
	 */
	public void cancelDisplayHandler()
	{
		// reseting display handler for showing the popup
		if(displayHandler != null)
		{
			logi("cancelDisplayHandler", "");
			displayHandler.removeCallbacks(displayRunnable);
			displayHandler = null;
			displayRunnable = null;
			dismiss();
		}
	}// cancelDisplayHandler()

	/**
	 * Update the message with that passed as argument
	 * 
	 * @param errorMessage
	 */
	private void updateScreenMessage(String errorMessage)
	{
		// A null or blank message leaves the layout's text unchanged.
		if(errorMessage != null && errorMessage.trim().length() > 0)
		{
			logi("cancelDisplayHandler", "");
			((TextView) findViewById(R.id.txtMessage)).setText(errorMessage);
		}
	}// updateScreenMessage()

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// notify the listener that the dialog is closed
		if(iTimedDialogListener != null)
			iTimedDialogListener.onClose();
	}// onDismiss()

	// call back when dialog is closed
	public static interface ITimedDialogListener
	{
		public void onClose();
	}// ITimedDialogListener

	/**
	 * Log cat method
	 * 
	 * @param method
	 * @param logstring
	 */
	private void loge(String method, String logstring)
	{
		Utils.loge("TimedFullScreenDialog", method, logstring);
	}// log

	private void logi(String method, String logstring)
	{
		Utils.loge("TimedFullScreenDialog", method, logstring);
	}// log
}// TimedFullScreenDialog
