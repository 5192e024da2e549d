/*
 * Callback that receives an int status describing a change in a UI display.
 */
package com.evtarix.kito;

public interface IUIDisplay {
    public void onUIDisplayStatusChange(final int status);
}
