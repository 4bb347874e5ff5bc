// Stand-in for Google Analytics, which is not served here (see README): a tracker that writes each
// hit, with its screen name, to the log under the tag GoogleAnalytics.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private String screenName;
    private String appName;
    private String appVersion;

    Tracker(String trackingId) {
    }

    /** setScreenName. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** setClientId. */
    public void d(String clientId) {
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
    }

    /** enableAdvertisingIdCollection. */
    public void d(boolean enabled) {
    }

    /** enableAutoActivityTracking. */
    public void b(boolean enabled) {
    }

    /** setAnonymizeIp. */
    public void c(boolean enabled) {
    }

    public void setSessionTimeout(long seconds) {
    }

    public void setSampleRate(double percent) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        hit.put("screen", String.valueOf(screenName));
        hit.put("app", appName + " " + appVersion);
        Log.i(GoogleAnalytics.TAG, "hit " + hit);
    }
}
