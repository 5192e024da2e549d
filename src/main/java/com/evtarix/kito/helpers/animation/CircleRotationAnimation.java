/*
 * Plays a two-image progress animation: a circle scales open, turns in short 45-degree rotations,
 * then shrinks and regrows while a tick image bounces, after which the listener is called.
 * rotateCircle binds the views and starts the chain, and each phase's end listener starts the next
 * phase. Without callbackRequired, the rotation repeats a fixed number of times and always ends
 * with the tick. With it, the rotation loops until setResponseReceivedFromServer reports a result.
 * Success plays the tick, while failure calls the listener directly once at least
 * MIN_CIRCLE_ITERATION rotations have run.
 */
package com.evtarix.kito.helpers.animation;

import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.evtarix.kito.R;
import com.evtarix.kito.interfaces.IAnimationCompletedListener;
import com.evtarix.kito.utils.Utils;

public class CircleRotationAnimation {

    /**
     * Fixed in the constructor: false repeats the rotation twice more and then goes straight to
     * the tick; true waits on the server flags.
     */
    private boolean callbackRequired = false;
    /**
     * Written by setResponseReceivedFromServer and read only when a rotation ends, so a result
     * takes effect at the next rotation boundary.
     */
    private boolean isResponseReceivedFromServer = false;
    private boolean isSucceeded          = false;
    private Animation tickBouncingZoomAnimation;
    private AnimationSet circleZoomAnimation;
    private AnimationSet circleRotationAnimation;
    private AnimationSet circleOpenAnimation;
    private ImageView ivCircle;
    private ImageView ivTick;
    private IAnimationCompletedListener onBouncingCircleAnimationCompletedListener = null;
    private final int MIN_CIRCLE_ITERATION = 2;
    /**
     * Counts finished rotations in callback mode only and is compared with MIN_CIRCLE_ITERATION on
     * failure. Example: if failure arrives during the first turn, end 1 gives count 1 < 2 and the
     * circle turns again, then end 2 gives 2 and it finishes. If failure arrives after five turns,
     * it finishes at the sixth end.
     */
    private int circleAnimationCount = 0;
    private Context context;

    public CircleRotationAnimation(Context context, boolean callbackRequired, IAnimationCompletedListener onBouncingCircleAnimationCompletedListener) {
        this.callbackRequired = callbackRequired;
        this.onBouncingCircleAnimationCompletedListener = onBouncingCircleAnimationCompletedListener;
        this.context = context;

        circleOpenAnimation = new AnimationSet(true);
        circleOpenAnimation.setInterpolator(new LinearInterpolator());
        circleOpenAnimation.setFillAfter(true);
        circleOpenAnimation.setFillEnabled(true);

        ScaleAnimation animOpenCircle = new ScaleAnimation(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animOpenCircle.setDuration(333);
        animOpenCircle.setFillAfter(true);
        animOpenCircle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // rotateCircle hid the circle with alpha 0, so the circle becomes visible only as
                // it starts growing from zero size.
                ivCircle.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Utils.logi("anim", "anim end called");
                ivCircle.startAnimation(circleRotationAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleOpenAnimation.addAnimation(animOpenCircle);

        circleRotationAnimation = new AnimationSet(true);
        circleRotationAnimation.setInterpolator(new LinearInterpolator());
        circleRotationAnimation.setFillAfter(true);
        circleRotationAnimation.setFillEnabled(true);

        // Each run turns from 0 to 45 degrees about the centre after a 200 ms delay, so every
        // restart begins at 0 again rather than continuing the turn.
        RotateAnimation animRotate = new RotateAnimation(0, 45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRotate.setDuration(366);
        animRotate.setStartOffset(200);
        if (!callbackRequired) {
            // A repeat count of 2 means three turns in total before the single end callback.
            animRotate.setRepeatCount(2);
        }

        animRotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (callbackRequired) {
                    ++circleAnimationCount;
                    if (!isResponseReceivedFromServer) {
                        ivCircle.startAnimation(circleRotationAnimation);
                    } else if (isSucceeded) {
                        ivCircle.startAnimation(circleZoomAnimation);
                        ivTick.startAnimation(tickBouncingZoomAnimation);
                    } else if(circleAnimationCount < MIN_CIRCLE_ITERATION) {
                        //server response is failure - continue rotating until minimal rotation
                        ivCircle.startAnimation(circleRotationAnimation);
                    } else {
                        onAniamtionDone();
                    }
                } else {
                    ivCircle.startAnimation(circleZoomAnimation);
                    ivTick.startAnimation(tickBouncingZoomAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        circleRotationAnimation.addAnimation(animRotate);

        circleZoomAnimation = new AnimationSet(true);
        circleZoomAnimation.setInterpolator(new LinearInterpolator());

        // Shrinks from full size to nothing in 333 ms, then the one reverse repeat grows it back,
        // 666 ms in all.
        ScaleAnimation animZoomCircle = new ScaleAnimation(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animZoomCircle.setDuration(333);
        animZoomCircle.setRepeatCount(1);
        animZoomCircle.setRepeatMode(Animation.REVERSE);
        circleZoomAnimation.addAnimation(animZoomCircle);

        tickBouncingZoomAnimation = AnimationUtils.loadAnimation(context, R.anim.circle_zoom_in_zoom_out_animation);
        tickBouncingZoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivTick.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // The completion callback follows 700 ms later, without holding up the thread
                // that delivers animation callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onAniamtionDone();
                    }
                }, 700);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void onAniamtionDone() {
        onBouncingCircleAnimationCompletedListener.onAnimationCompleted();
    }

    public void rotateCircle(ImageView ivCircle, ImageView ivTick) {
        this.ivCircle = ivCircle;
        this.ivCircle.setAlpha(0f);
        this.ivTick = ivTick;
        this.ivTick.setAlpha(0f);

        ivCircle.startAnimation(circleOpenAnimation);
    }

    /**
     * Leaves isSucceeded unchanged, which is false unless the two-argument form set it, so this
     * call alone sends a rotation end down the failure path.
     */
    public void setResponseReceivedFromServer(boolean isResponseReceivedFromServer) {
        this.isResponseReceivedFromServer = isResponseReceivedFromServer;
    }

    public void setResponseReceivedFromServer(boolean isResponseReceivedFromServer, boolean isSucceeded) {
        this.isResponseReceivedFromServer = isResponseReceivedFromServer;
        this.isSucceeded = isSucceeded;
    }

    /**
     * Drops the open, rotation and tick animations once the tick has ended; the zoom animation is
     * kept.
     */
    private void clearAnimation() {
        circleOpenAnimation = null;
        circleRotationAnimation = null;
        tickBouncingZoomAnimation = null;
    }
}
