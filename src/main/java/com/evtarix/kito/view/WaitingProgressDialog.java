/*
 * Shows a full-screen transparent dialog in which a CircleRotationAnimation turns a circle image
 * with a tick image, starting as soon as the dialog is constructed. The result arrives through
 * setResponseReceivedFromServer, which stores the response event and passes the completion and
 * dismiss flags on to the animation. The animation has this dialog as its
 * IAnimationCompletedListener and calls onAnimationCompleted, which forwards the stored event to
 * the caller's listener with action code 0.
 */
package com.evtarix.kito.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.kito.R;
import com.evtarix.kito.helpers.animation.CircleRotationAnimation;
import com.evtarix.kito.interfaces.IAnimationCompletedListener;
import com.evtarix.kito.interfaces.IWaitingDialogResponseEvent;
import com.evtarix.kito.utils.Utils;

public class WaitingProgressDialog extends Dialog implements IAnimationCompletedListener {

	//Custom dialog variables	
	private ImageView												ivCircle = null,
																ivTick = null;
	
	private CircleRotationAnimation 								circleRotationAnimation = null;
	
	private AzResponseEvent 										azResponseEvent;
	
	private IWaitingDialogResponseEvent								iWaitingDialogResponseEvent;

	public WaitingProgressDialog(Context context, boolean cancelable, IWaitingDialogResponseEvent iWaitingDialogResponseEvent) {
			
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.waiting_progress_dialog);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The entry and exit animations come from a style applied directly to the window's
		// attributes.
		getWindow().getAttributes().windowAnimations = R.style.style_dialog_animation;
		
		setCancelable(cancelable);
		
		// init must run before the rotation starts, because it looks up both image views and
		// creates the animation.
		init(context, iWaitingDialogResponseEvent);
		
		if(circleRotationAnimation != null) {
			circleRotationAnimation.rotateCircle(ivCircle, ivTick);
		} else {
			onAnimationCompleted();
		}
	}

	private void init(Context context, IWaitingDialogResponseEvent iWaitingDialogResponseEvent) {
		ivCircle = (ImageView) findViewById(R.id.ivCircle);
		ivTick = (ImageView) findViewById(R.id.ivTick);
		
		circleRotationAnimation = new CircleRotationAnimation(context, true, this);
		this.iWaitingDialogResponseEvent  = iWaitingDialogResponseEvent;
	}

	private void setListener() {
		
	}
	
	private void log(String method, String message) {
		Utils.loge("WaitingProgressDialog", method, message);
	}
	
	public void setResponseReceivedFromServer(boolean onCompletion, AzResponseEvent azResponseEvent, boolean dissmissStatus) {
		
		log("setResponseReceivedFromServer", "dismissStatus: " + dissmissStatus);
		
		// The event is stored before the flags are forwarded, so it is already in place if the
		// animation reports completion during that call.
		this.azResponseEvent = azResponseEvent;
		circleRotationAnimation.setResponseReceivedFromServer(onCompletion, dissmissStatus);
	}

	@Override
	public void onAnimationCompleted() {
		// The action code is always 0 here, and the listener passed to the constructor must not be
		// null.
		iWaitingDialogResponseEvent.onResponseReceived(azResponseEvent, 0);
	}
}
