/*
 * Adds a User-Agent header to each request Retrofit sends through it. It also adds an
 * X-Device-Identification header, but only when the two-argument constructor was given a non-null
 * device identification.
 */
package com.evtarix.azync.utils;

import retrofit.RequestInterceptor;

/**
 * Interceptor to add header parameters to all Retrofit API calls
 *
 */
public class AzyncRequestInterceptor implements RequestInterceptor{

    /**
     * Both values are set only in the constructors, so the headers stay the same for the lifetime
     * of the interceptor.
     */
    private String mUserAgent = null;
    private String mDeviceIdentification = null;

    public AzyncRequestInterceptor(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public AzyncRequestInterceptor(String userAgent, String deviceIdentifiaction) {
        this.mUserAgent = userAgent;
        this.mDeviceIdentification = deviceIdentifiaction;
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("User-Agent", mUserAgent);
        if ( mDeviceIdentification != null ) {
            requestFacade.addHeader("X-Device-Identification", mDeviceIdentification);
        }
    }
}
