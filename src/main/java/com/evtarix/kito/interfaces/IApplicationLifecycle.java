package com.evtarix.kito.interfaces;

/** Told by ActivityInterceptor when every activity of the app has stopped. */
public interface IApplicationLifecycle {
    void onApplicationInBackground();
}
