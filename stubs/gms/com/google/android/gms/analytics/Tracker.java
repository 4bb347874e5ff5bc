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

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setClientId(String clientId) {
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setAnonymizeIp(boolean enabled) {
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
