/*
 * Shows a full-screen transparent waiting dialog whose wave animation rises when the window first
 * gains focus, settles to a steady level after 1290 ms, and plays a completion animation before
 * the window really closes. Calling dismiss() does not close anything; it only sets a flag that a
 * background ResponseReceivedWatcher thread polls every 650 ms. Once the watcher sees the flag,
 * the completion step runs on the Activity's UI thread and waits 1800 ms. It then closes the
 * window through super.dismiss(), resets the flags and hands the event stored by
 * setDismissCallback either to the user list launch (UNAUTHORIZED) or to the listener. After
 * focus, even an immediate dismiss() keeps the dialog up for about 1290 + 1800 = 3090 ms.
 */
package com.evtarix.kito.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.evtarix.azync.constants.ResponseCode;
import com.evtarix.azync.events.AzResponseEvent;
import com.evtarix.kito.R;
import com.evtarix.kito.interfaces.IWaitingDialogResponseEvent;
import com.evtarix.kito.utils.Utils;

/**
 * The dialog listens to its own dismissal so that onDismiss can clear the watcher reference. The
 * constructor's context must be an Activity, because the completion step casts it to post work to
 * the UI thread and to launch the user list.
 */
public class WaitingDialog extends Dialog implements DialogInterface.OnDismissListener {
	
	//Custom dialog variables
	private Context												context;

	//Generic variables
	private ImageView											ivLoading = null;
	/**
	 * This view is layered over ivLoading, and the two are cross-faded by setting one alpha to 1
	 * and the other to 0.
	 */
	private ImageView											ivLoadingStable = null;
	
	/**
	 * The listener may be null; in that case a non-UNAUTHORIZED response is simply dropped after
	 * the dialog closes.
	 */
	private IWaitingDialogResponseEvent							waitingDialogListener = null;
	
	/**
	 * Stored by setDismissCallback and read only at the very end of the completion step, so the
	 * callback can be set at any point before that step's 1800 ms delay ends; if it is never set,
	 * the listener receives null and 0.
	 */
	private AzResponseEvent 									azResponseEvent;
	
	private ResponseReceivedWatcher 							responseReceivedWatcher = null;
	
	/**
	 * Set to true by dismiss(), polled by the watcher thread, and reset to false at the end of the
	 * completion step, so the same dialog instance can be shown and dismissed again.
	 */
	private boolean												isResponseReceived = false;
	
	private int													actionCode = 0;
	
	private AnimationDrawable loadingAnimationDrawable;
	private AnimationDrawable loadingAnimationStableDrawable;
	
	/**
	 * Lets the animation sequence start only on the first focus gain of a showing, so focus
	 * returning later does not restart it; it is cleared again at the end of the completion step.
	 */
	private boolean												isWaitingDialogGetFocus = false;
	
	
	public WaitingDialog(Context context, boolean cancelable, IWaitingDialogResponseEvent listener) {
			
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		setCancelable(cancelable);
		setContentView(R.layout.waiting_dialog);
		
		this.context = context;
		// With this listener set, onDismiss runs after the real super.dismiss() and clears
		// responseReceivedWatcher, so the next showing can start a fresh watcher.
		this.setOnDismissListener(this);
		
		this.waitingDialogListener = listener;
		
		init();
	}

	private void init() {

		ivLoading = (ImageView) findViewById(R.id.ivLoading);
		ivLoading.setBackgroundResource(R.drawable.loading_progress_level_rising_animation);
		// This rising drawable is started on the first focus gain; the completion step later
		// replaces the reference with the completion animation so that its stop() targets the
		// right drawable.
		loadingAnimationDrawable = (AnimationDrawable)ivLoading.getBackground();
				
		ivLoadingStable = (ImageView) findViewById(R.id.ivLoadingStable);
		ivLoadingStable.setBackgroundResource(R.drawable.loading_progress_level_stable_animation);
		loadingAnimationStableDrawable = (AnimationDrawable)ivLoadingStable.getBackground();
	}

	private void setListener() {
		
	}
	
	@SuppressWarnings("unused")
	private void log(String method, String message) {
		Utils.loge("WaitingDialog", method, message);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		 // The animation is started here rather than in the constructor, and after 1290 ms the
		 // rising waves give way to the stable level and the watcher thread is started.
		 if(hasFocus && !isWaitingDialogGetFocus) {
			 isWaitingDialogGetFocus = true;
			 
			 loadingAnimationDrawable.start();
			 			  
			  final Handler handlerOfWavesFloatingAtCertainLevel = new Handler();
			  handlerOfWavesFloatingAtCertainLevel.postDelayed(new Runnable() {
                  public void run() {
                	  markProgressLevelToStable();
                	  
                	  // The null check stops a second watcher thread from starting while one from
                	  // this showing still exists; onDismiss sets the field back to null.
                	  if(responseReceivedWatcher == null) {
	                	   handlerOfWavesFloatingAtCertainLevel.removeCallbacks(this);
	                	   
	                	   responseReceivedWatcher = new ResponseReceivedWatcher();
	                	   responseReceivedWatcher.start();
                	  }
                  }
              }, 1290);
		}
	}
	
	class ResponseReceivedWatcher extends Thread {
		public void run() {
			// The loop sleeps 650 ms per pass until dismiss() sets the flag; if the flag is
			// already true when the thread starts, it goes straight to the completion step.
			while(!isResponseReceived) {
				Utils.logi("anim", "started isResponseReceived=" + isResponseReceived);
				try {
					Thread.sleep(650);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// This runs on the watcher thread, which is why that method posts all of its view work
			// through runOnUiThread.
			markProgressLevelToCompleteAndDismissDialog();
		}
	}
	
	private void markProgressLevelToStable() {
		// switch over to the stable-level wave animation
		ivLoadingStable.setBackgroundResource(R.drawable.loading_progress_level_stable_animation);
		loadingAnimationStableDrawable.start();
			
		// After 30 ms the stable layer becomes opaque and the rising layer transparent, handing
		// the display over to the stable waves.
		ivLoadingStable.postDelayed(new Runnable(){
		  public void run(){
			  ivLoadingStable.setAlpha(1.0f);
			  ivLoading.setAlpha(0.0f);
			  Utils.logi("anim", "started alpha to 0");
		  }
		}, 30);
		
		Utils.logi("anim", "started");
	}
	
	@Override
	public void dismiss() {
		Utils.logi("anim", "started dismiss flag to true");
		// The window closes only after the watcher sees this flag and the completion step
		// finishes.
		isResponseReceived = true;
	}
	
	public void setDismissCallback(AzResponseEvent azResponseEvent, int actionCode) {
		Utils.logi("anim", "started callback set");
		this.azResponseEvent = azResponseEvent;
		this.actionCode = actionCode;
	}
	
	/**
	 * This is the only call to Dialog.dismiss(), because the public dismiss() of this class is
	 * overridden to set the flag instead.
	 */
	private void dismissDialog() {
		super.dismiss();
	}
	
	private void markProgressLevelToCompleteAndDismissDialog() {
		((Activity) context).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ivLoading.setBackgroundResource(R.drawable.loading_progress_level_complete_animation);
				 ivLoading.setVisibility(View.VISIBLE);
				 Utils.logi("anim", "started complete level");
				 // The reference is reassigned so that the later stop() call halts the completion
				 // animation rather than the earlier rising one.
				 loadingAnimationDrawable = (AnimationDrawable)ivLoading.getBackground();
				 loadingAnimationDrawable.start();
				 
				 ivLoading.postDelayed(new Runnable(){
					  public void run(){
						  ivLoading.setAlpha(1.0f);
						  ivLoadingStable.setAlpha(0.0f);
						  ivLoadingStable.setVisibility(View.GONE);
						  Utils.logi("anim", "started alpha to 1");
					  }
					}, 30);
			
				 final Handler handlerOfWavesMoveToCompleteLevel = new Handler();
				 // The 1800 ms delay lets the completion animation play before the window is
				 // closed and the result is delivered.
				 handlerOfWavesMoveToCompleteLevel.postDelayed(new Runnable() {
                    public void run() {
                    	Utils.logi("anim", "started dismiss dialog");
                    	loadingAnimationStableDrawable.stop();
                    	loadingAnimationDrawable.stop();
					    ivLoadingStable.setVisibility(View.GONE);
						
						dismissDialog();
							
						handlerOfWavesMoveToCompleteLevel.removeCallbacks(this);
						
						// Both flags are reset after closing, so showing this instance again
						// restarts the whole sequence on its next focus gain.
						isWaitingDialogGetFocus = false;
						isResponseReceived = false;
						
						// An UNAUTHORIZED response sends the user to the user list instead of
						// notifying the listener; any other response, or a missing event, goes to
						// the listener.
						if(azResponseEvent != null && azResponseEvent.getResponseCode() == ResponseCode.UNAUTHORIZED) {
							Utils.launchUserList((Activity)context, true);
						} else if(waitingDialogListener != null) {
							waitingDialogListener.onResponseReceived(azResponseEvent, actionCode);
						}
                    }
                }, 1800);
			}
		});
		 
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		Utils.logi("anim", "started onDismiss");
		responseReceivedWatcher = null;
	}
}
