// Stand-in for Google Analytics, which is not served here (see README): a tracker that writes each
// hit, with its screen name, to the log under the tag GoogleAnalytics.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;
    private String clientId;
    private String appName;
    private String appVersion;
    private long sessionTimeout;
    private double sampleRate;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private boolean anonymizeIp;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** setScreenName. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** setClientId. */
    public void d(String clientId) {
        this.clientId = clientId;
    }

    /** setAppName. */
    public void b(String appName) {
        this.appName = appName;
    }

    /** setAppVersion. */
    public void c(String appVersion) {
        this.appVersion = appVersion;
    }

    /** enableExceptionReporting. */
    public void a(boolean enabled) {
        exceptionReporting = enabled;
    }

    /** enableAdvertisingIdCollection. */
    public void d(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** enableAutoActivityTracking. */
    public void b(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /** setAnonymizeIp. */
    public void c(boolean enabled) {
        anonymizeIp = enabled;
    }

    public void setSessionTimeout(long seconds) {
        sessionTimeout = seconds;
    }

    public void setSampleRate(double percent) {
        sampleRate = percent;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        hit.put("screen", String.valueOf(screenName));
        hit.put("app", appName + " " + appVersion);
        Log.i(GoogleAnalytics.TAG, "hit " + hit);
    }
}
