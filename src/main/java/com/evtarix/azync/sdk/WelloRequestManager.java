package com.evtarix.azync.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evtarix.azync.R;
import com.evtarix.azync.interfaces.IAzyncServices;
import com.evtarix.azync.utils.AzyncRequestInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.newrelic.agent.android.instrumentation.retrofit.RetrofitInstrumentation;
import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RestAdapter.Builder;
import retrofit.RestAdapter.LogLevel;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * This Class makes possible common functionality implementation.
 */
public class WelloRequestManager {

    /**
     * Default server. The system property azync.baseUrl (for example http://127.0.0.1:8080, no
     * trailing slash) replaces it; it is read on every request.
     */
    public static final String baseURL = "https://rest-api.example";
    private static final String TAG_NAME = "AZYNC_ANDROID_SDK";
    private static WelloRequestManager welloRequestManager = null;
    private static Builder restBuilder = null;
    private static WelloRequestFactory requestFactory = null;
    private static RefreshTokenRequestHandler refreshTokenRequestHandler = null;
    private static EventBus eventBus = null;
    private static OkHttpClient okHttpClient = null;
    private static Context context = null;
    private Set<Object> eventListeners;
    private IAzyncServices azyncService = null;

    private WelloRequestManager() {
        eventListeners = new HashSet<>();
    }

    /**
     * This method provide Instance of WelloRequestManager
     * If instance is null then it creates an object of WelloRequestManager
     *
     * @return welloRequestManager
     */
    public static synchronized WelloRequestManager getInstance() {
        // Everything below is built once, on the first call. setApplicationContext must run before
        // that, because getUserAgent reads the context.
        if (welloRequestManager == null) {
            welloRequestManager = new WelloRequestManager();

            refreshTokenRequestHandler = RefreshTokenRequestHandler.getInstance();
            requestFactory = WelloRequestFactory.getInstance();
            okHttpClient = new OkHttpClient();
            RequestInterceptor requestInterceptor = new AzyncRequestInterceptor(getUserAgent());
            // The builder is kept rather than built. createAzyncService builds the adapter from it
            // later, so the endpoint, interceptor and converter must already be set by then.
            restBuilder = RetrofitInstrumentation.setClient(new Builder(), new OkClient(okHttpClient))
                    .setEndpoint(new Endpoint() {
                        @Override
                        public String getUrl() {
                            return System.getProperty("azync.baseUrl", baseURL);
                        }

                        @Override
                        public String getName() {
                            return "azync";
                        }
                    }).setRequestInterceptor(requestInterceptor);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // Null fields are written as JSON null instead of being left out.
            gsonBuilder.serializeNulls();
            // Integers are read as text and parsed as a double, then truncated. For example,
            // "12.7" gives 12, "-3.9" gives -3, "3e10" gives 2147483647, and "abc" gives null.
            gsonBuilder.registerTypeAdapter(Integer.class, new TypeAdapter<Integer>() {
                @Override
                public Integer read(JsonReader reader) throws IOException {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                        return null;
                    }
                    String stringValue = reader.nextString();
                    try {
                        Integer value = Double.valueOf(stringValue).intValue();
                        return value;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }

                /**
                 * Writes the value, or a JSON null when the value is null.
                 * @param out
                 * @param value
                 */
                @Override
                public void write(JsonWriter out, Integer value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(value);
                    }
                }
            });
            // Only fields marked @Expose are read or written; unmarked fields are ignored in both
            // directions.
            Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create();

            restBuilder.setConverter(new GsonConverter(gson));

            // This is a private bus, not the EventBus default, so subscribers must register
            // through registerSubscriber.
            eventBus = new EventBus();
        }
        return welloRequestManager;
    }

    /**
     * This method will set the headers on request interceptor after login and logout
     *
     * @param deviceIdentificationHeader
     */
    public static void setDeviceIdentificationHeader(String deviceIdentificationHeader) {
        // Does nothing until getInstance has created the builder.
        if (restBuilder != null) {

            Log.e("deviceIdentification", "deviceIdentificationHeader : " + deviceIdentificationHeader);
            RequestInterceptor requestInterceptor =
                    new AzyncRequestInterceptor(getUserAgent(), deviceIdentificationHeader);
            synchronized (welloRequestManager) {
                restBuilder.setRequestInterceptor(requestInterceptor);
                welloRequestManager.azyncService = null;
            }
        }
    }


    /**
     * Getter for WelloRequestFactory
     *
     * @return requestFactory
     */
    public WelloRequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * Getter for RestAdapter.Builder
     *
     * @return restBuilder
     */
    protected Builder getRestAdapterBuilder() {
        return restBuilder;
    }


    /**
     * This method provide Executor.
     *
     * @return executor
     */
    protected ExecutorService getExecutor() {
        // Every call creates a new cached thread pool.
        ExecutorService executor = Executors.newCachedThreadPool();
        return executor;
    }

    /**
     * This method for register the subscriber to listening the triggered events,
     * application needed event is triggered on and subscribed object.
     *
     * @param subscriber
     */
    public void registerSubscriber(Object subscriber) {
        try {
            // The set stops a second register call, which EventBus rejects. An object is added to
            // the set only after register succeeds.
            if (!eventListeners.contains(subscriber)) {
                eventBus.register(subscriber);
                eventListeners.add(subscriber);
                Log.i(TAG_NAME, subscriber.getClass() + " subscribed successfully");
            } else {
                Log.i(TAG_NAME, subscriber.getClass() + " already subscribed");
            }
        } catch (EventBusException e) {
            Log.w(TAG_NAME, e.getMessage());
        }
    }

    /**
     * This method for unregister the subscriber to stop listening the event triggered.
     * application no longer needed event is triggered on subscribed object.
     *
     * @param subscriber
     */
    public void unregisterSubscriber(Object subscriber) {
        // Only objects registered through this manager are unregistered; any other object is just
        // logged.
        if (eventListeners.contains(subscriber)) {
            eventBus.unregister(subscriber);
            eventListeners.remove(subscriber);
            Log.i(TAG_NAME, subscriber.getClass() + " unsubscribed successfully");
        } else {
            Log.i(TAG_NAME, subscriber.getClass() + " already unsubscribed");
        }
    }

    public void clearAllActivitySubscriber() {
        // Matches are collected first, because removing from eventListeners inside the for-each
        // would throw ConcurrentModificationException. Only Activity and android.app.Fragment
        // instances are removed; other subscribers stay registered.
        Set<Object> tempSet = new HashSet<Object>();
        for (Object t : eventListeners) {
            if (t instanceof Activity || t instanceof Fragment) {
                eventBus.unregister(t);
                tempSet.add(t);
            }
        }

        Log.i(TAG_NAME, "Removing " + tempSet.size() + " objects from eventBus");
        eventListeners.removeAll(tempSet);
        tempSet.clear();
    }


    /**
     * Post the event onto eventBus.
     *
     * @param event
     */
    protected void post(Object event) {
        eventBus.post(event);
        Log.i(TAG_NAME, event.getClass() + " event post successfully");
    }

    /**
     * Create IAzyncServices once, and again after the device identification header changes.
     *
     * @return azyncService
     */
    public synchronized IAzyncServices createAzyncService() {
        // The service is cached per manager, so executor and adapter settings are fixed by the
        // call that builds it; setDeviceIdentificationHeader clears the cache.
        if (azyncService == null) {
            WelloRequestManager wrm = WelloRequestManager.getInstance();
            Builder restBuilder = wrm.getRestAdapterBuilder();
            Executor executor = wrm.getExecutor();
            // The same pool runs both the HTTP calls and the callbacks, so success and failure run
            // on pool threads, not the Android main thread.
            restBuilder.setExecutors(executor, executor);
            RestAdapter restAdapter = restBuilder.build();
            // Any value other than "full" selects BASIC logging.
            String log_level = "basic";
            if (log_level.equalsIgnoreCase("full")) {
                restAdapter.setLogLevel(LogLevel.FULL);
            } else {
                restAdapter.setLogLevel(LogLevel.BASIC);
            }
            azyncService = restAdapter.create(IAzyncServices.class);
        }
        return azyncService;

    }

    /**
     * Set application context on application creation.
     *
     * @param mContext
     */
    public static void setApplicationContext(Context mContext) {
        // Must be called before the first getInstance, because building the user agent reads this
        // context.
        context = mContext;
    }

    /**
     * This method provide application context.
     *
     * @return context
     */
    public static Context getApplicationContext() {
        return context;
    }

    /**
     * Getting the User agent information.
     *
     * @return userAgentString
     */
    private static String getUserAgent() {

        // For example, "<app_name>/1.2.0 (Android 9)". If the package lookup fails, only the app
        // name is returned.
        String userAgentString = context.getResources().getString(R.string.app_name);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgentString = userAgentString + "/" + pInfo.versionName + " (Android " + Build.VERSION.RELEASE + ")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return userAgentString;
    }
}
