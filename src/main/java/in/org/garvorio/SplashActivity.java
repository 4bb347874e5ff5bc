/*
 * Splash screen that seeds ad and analytics preferences, sends one background app-data request and
 * opens the dashboard after a delay. onCreate writes defaults into AdPrefs, starts an analytics
 * session and installs a crash handler. It then calls checkInternetAndStart, which with network
 * sends loadAppData once and posts navigateRunnable after 3 s, and without network shows a dialog.
 * AppDataResponseHandler overwrites those preferences from the server reply. When an update is
 * due, it broadcasts the raw reply locally 4 s after the reply arrives. When the dashboard returns
 * under request 108 the splash finishes; request 111 reschedules the start.
 */
package in.org.garvorio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.objects.ResponceData;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import in.org.garvorio.ap.andhra.pradesh.R;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import cz.msebera.android.httpclient.Header;
import android.support.v4.content.LocalBroadcastManager;
import in.org.garvorio.web.UrlUtils;
import in.org.garvorio.analytics.Analytics;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.CrashHandler;
import in.org.garvorio.util.Logger;
import in.org.garvorio.util.PrefKeys;

import java.lang.reflect.Type;
import java.util.Date;

public class SplashActivity extends BaseAdActivity {
    private String tag = "SplashActivity";
    /**
     * Delay in milliseconds before navigation on a normal start; the update broadcast uses this
     * value plus one second.
     */
    private long startDelayMillis = 3000;
    /**
     * Created with the activity, so it posts to the main thread. navigateRunnable is always posted
     * and cancelled through this handler.
     */
    Handler navigationHandler = new Handler();
    /**
     * Guards loadAppData so it runs at most once per activity instance, across both
     * checkInternetAndStart and the 111 result path.
     */
    boolean fetchStarted = false;

    /**
     * Removes any pending navigation before posting, so repeated calls reschedule it rather than
     * opening the dashboard twice.
     */
    private void startAfterDelay(long startDelayMillis) {
        Logger.debug(tag, "startApplication");
        navigationHandler.removeCallbacks(navigateRunnable);
        navigationHandler.postDelayed(navigateRunnable, startDelayMillis);
    }

    /**
     * Network is checked again when the runnable fires, since it may have dropped during the
     * delay. With network it opens the dashboard under request code 108; without network it shows
     * the no-internet dialog instead.
     */
    Runnable navigateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                adHelper.dismissDialog();
            } catch (Exception e) {
                Logger.error(e);
            }
            if (AdPrefs.isNetworkAvailable(getActivity())) {
                Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                startActivityForResult(intent, 108);
            } else {
                try {
                    adHelper.dismissDialog();
                    adHelper.showNoInternetDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    };

    /**
     * Counts opens from notifications: a launch intent carrying the notify_open extra increments
     * notification_open. onCreate resets that value to 0 just before calling this, so it ends as 1
     * for a notification launch and 0 otherwise.
     */
    private void handleNotificationOpen() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra("notify_open")) {
                AdPrefs.putValue(getActivity(), "notification_open",
                        AdPrefs.getValue(getActivity(), "notification_open", 0) + 1);
            }
        }
    }

    /**
     * Without network only the dialog is shown; no request is sent and no navigation is scheduled
     * here.
     */
    private void checkInternetAndStart() {
        if (AdPrefs.isNetworkAvailable(getActivity())) {
            if (!fetchStarted) {
                fetchStarted = true;
                loadAppData();
            }
            startAfterDelay(startDelayMillis);
        } else {
            try {
                Logger.debug(tag, "showNointernetSettingDialog");
                adHelper.showNoInternetDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * AppDataResponseHandler handles the reply. The 60 s timeout is far longer than the 3 s
     * navigation delay, so navigation never waits for the reply.
     */
    public void loadAppData() {
        // Posts the form parameters from UrlUtils to the app-data URL, following redirects. The
        // user agent is the value MyApplication.onCreate stored, or empty if none is stored.
        if (AdPrefs.isNetworkAvailable(getActivity())) {
            try {
                RequestParams requestParams = UrlUtils.getAppDataParams(getActivity());
                AsyncHttpClient httpClient = new AsyncHttpClient();
                httpClient.setTimeout(60000);
                httpClient.setEnableRedirects(true);
                httpClient.setUserAgent(AdPrefs.getValue(getActivity(), "User_Agent", ""));
                httpClient.post(getActivity(), UrlUtils.getAppDataUrl(getActivity()), requestParams, new AppDataResponseHandler());
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            adHelper.dismissDialog();
        } catch (Exception e) {
            Logger.error(e);
        }
        // When the dashboard started with code 108 returns, the splash closes with RESULT_OK.
        // Code 111 sends the app-data request if it has not gone yet, and schedules navigation
        // again after 1 s.
        if (requestCode == 108) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 111) {
            if (!fetchStarted && AdPrefs.isNetworkAvailable(getActivity())) {
                fetchStarted = true;
                loadAppData();
            }
            // Navigation after a 111 result waits 1 s instead of the usual 3 s.
            startAfterDelay(1000);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Cancelling the pending navigation keeps the dashboard from opening after the user
            // has left the splash.
            navigationHandler.removeCallbacks(navigateRunnable);
        } catch (Exception e) {
            Logger.error(e);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // The tracker is created here, before Analytics.startSession runs further down.
        if (getMyApplication() != null) {
            getMyApplication().initAnalytics();
        }
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // Produces a string such as " (1080 X 1920 Dpi-480)"; MyApplication.sendEvent appends
            // it to the labels of ad events.
            String screenInfo = " (" + outMetrics.widthPixels + " X " + outMetrics.heightPixels + " Dpi-" + outMetrics.densityDpi + ")";
            AdPrefs.putValue(getActivity(), "screen_information", screenInfo);
        } catch (Exception e) {
            Logger.error(e);
        }
        // Per-launch values are reset to defaults before any server reply can override them.
        AdPrefs.putValue(getActivity(), PrefKeys.UPDATE_REQUIRED, false);
        AdPrefs.putValue(getActivity(), "notification_open", 0);
        AdPrefs.putValue(getActivity(), "show_ad_after_days", 0);
        AdPrefs.putValue(getActivity(), "rotate_data", true);
        AdPrefs.putValue(getActivity(), "show_progress", false);
        // A stored position of 0 counts as unset. The interstitial defaults to 3, direct to 5 and
        // rotate to 3; non-zero values saved from earlier replies are kept.
        int interstitial_position = AdPrefs.getValue(getActivity(), "interstitial_position", 0);
        if (interstitial_position == 0) {
            AdPrefs.putValue(getActivity(), "interstitial_position", 3);
        }
        int direct_position = AdPrefs.getValue(getActivity(), "direct_position", 0);
        if (direct_position == 0) {
            AdPrefs.putValue(getActivity(), "direct_position", 5);
        }
        int rotate_position = AdPrefs.getValue(getActivity(), "rotate_position", 0);
        if (rotate_position == 0) {
            AdPrefs.putValue(getActivity(), "rotate_position", 3);
        }
        handleNotificationOpen();
        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            String screenInfo = " (" + outMetrics.widthPixels + " X " + outMetrics.heightPixels + " Dpi-" + outMetrics.densityDpi + ")";
            AdPrefs.putValue(getActivity(), "screen_information", screenInfo);
            // Written only while empty, so it keeps the first launch day in dd-MM-yyyy form.
            if (AdPrefs.getValue(getActivity(), "last_user_ad_update_date", "").length() == 0) {
                AdPrefs.putValue(getApplicationContext(), "last_user_ad_update_date", AdPrefs.formatDate((new Date()).getTime(), "dd-MM-yyyy"));
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Analytics.startSession(getActivity());
        // Replaces the default uncaught exception handler for every thread in the process.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getActivity()));
        // Incremented on each launch, for example 4 becomes 5. A value of -1 is left as it is,
        // which stops the count.
        int rateus_count = AdPrefs.getValue(getActivity(), "rateus_count", 0);
        if (rateus_count != -1) {
            AdPrefs.putValue(getActivity(), "rateus_count", ++rateus_count);
        }
        // Runs last, so every preference default is in place before the request or navigation
        // begins.
        checkInternetAndStart();
    }

    private class AppDataResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // An empty body changes nothing. Any non-empty body resets both notification
                // counters, even if it then fails to parse.
                final String response = new String(responseBody, "UTF-8");
                if (response.length() > 0) {
                    Logger.debug(tag, "UpdateAppData response:" + response);
                    AdPrefs.putValue(getActivity(), "notification_generate_count", 0);
                    AdPrefs.putValue(getActivity(), "notification_open", 0);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponceData>() {
                    }.getType();
                    ResponceData responseData = gson.fromJson(response, type);
                    // Status 1 clears the update flag and sets SHOW_ADS from disabled_ad, where 1
                    // turns ads off. It then applies meta_values if present.
                    if (responseData != null && responseData.statuscode == 1) {
                        AdPrefs.putValue(getActivity(), PrefKeys.UPDATE_REQUIRED, false);
                        if (responseData.disabled_ad == 1) {
                            AdPrefs.putValue(getActivity(), PrefKeys.SHOW_ADS, false);
                        } else {
                            AdPrefs.putValue(getActivity(), PrefKeys.SHOW_ADS, true);
                        }
                        if (responseData.meta_values != null) {
                            // Inverted mapping: a server value of 1 stores rotate_data false, and
                            // anything else stores true.
                            if (responseData.meta_values.rotate_data == 1) {
                                AdPrefs.putValue(getActivity(), "rotate_data", false);
                            } else {
                                AdPrefs.putValue(getActivity(), "rotate_data", true);
                            }
                            if (responseData.meta_values.show_progress == 1) {
                                AdPrefs.putValue(getActivity(), "show_progress", true);
                            } else {
                                AdPrefs.putValue(getActivity(), "show_progress", false);
                            }
                            // Each position arrives as a string and is parsed to an int. Null or
                            // empty restores the default (3, 5, 3, and 0 for the day count). A
                            // non-numeric value throws; the outer catch logs it, and the settings
                            // after it keep their seeded values.
                            if (responseData.meta_values.interstitial_position != null && responseData.meta_values.interstitial_position.length() > 0) {
                                AdPrefs.putValue(getActivity(), "interstitial_position", Integer.parseInt(responseData.meta_values.interstitial_position));
                            } else {
                                AdPrefs.putValue(getActivity(), "interstitial_position", 3);
                            }
                            if (responseData.meta_values.direct_position != null && responseData.meta_values.direct_position.length() > 0) {
                                AdPrefs.putValue(getActivity(), "direct_position", Integer.parseInt(responseData.meta_values.direct_position));
                            } else {
                                AdPrefs.putValue(getActivity(), "direct_position", 5);
                            }
                            if (responseData.meta_values.rotate_position != null && responseData.meta_values.rotate_position.length() > 0) {
                                AdPrefs.putValue(getActivity(), "rotate_position", Integer.parseInt(responseData.meta_values.rotate_position));
                            } else {
                                AdPrefs.putValue(getActivity(), "rotate_position", 3);
                            }
                            if (responseData.meta_values.show_ad_after_days != null && responseData.meta_values.show_ad_after_days.length() > 0) {
                                AdPrefs.putValue(getActivity(), "show_ad_after_days", Integer.parseInt(responseData.meta_values.show_ad_after_days));
                            } else {
                                AdPrefs.putValue(getActivity(), "show_ad_after_days", 0);
                            }
                            // An update is announced only for update_app 1 or 2 when the server
                            // version code is higher than the installed one, for example 15
                            // against 12.
                            if ((responseData.meta_values.update_app == 1 || responseData.meta_values.update_app == 2) && responseData.meta_values.current_version_code > AdPrefs.getVersionCode(getActivity())) {
                                try {
                                    // Posted 4 s later on the callback thread's looper. It sends
                                    // action "<package>.UPDATE_ACTION" with the raw JSON reply
                                    // under "<package>.SPLASH_DATA" to local receivers.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Logger.debug(tag, "UpdateAppData Call:" + response);
                                                Bundle bundle = new Bundle();
                                                bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                                Intent intent = new Intent();
                                                intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                                intent.putExtras(bundle);
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, startDelayMillis + 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (responseData != null && responseData.statuscode == 3) {
                        AdPrefs.putValue(getActivity(), PrefKeys.UPDATE_REQUIRED, true);
                        try {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Logger.debug(tag, "UpdateAppData Call:" + response);
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getActivity().getPackageName() + ".SPLASH_DATA", response);
                                        Intent intent = new Intent();
                                        intent.setAction(getActivity().getPackageName() + ".UPDATE_ACTION");
                                        intent.putExtras(bundle);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, startDelayMillis + 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request is only logged; navigation still proceeds using the defaults seeded
            // in onCreate.
            Logger.debug(tag, "error:" + error.getMessage());
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending navigation and ends the analytics session that onCreate started.
        Logger.debug(tag, "splash onDestroy");
        try {
            navigationHandler.removeCallbacks(navigateRunnable);
            Analytics.endSession(getActivity());
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();
    }
}
