/*
 * Single callback telling a listener that an animation has finished.
 */
package com.evtarix.kito.interfaces;

public interface IAnimationCompletedListener {
    void onAnimationCompleted();
}
