/*
 * Adds AdMob ads to screens that extend this activity: a banner and a frame ad whose views come
 * from AdManager, and interstitials shown when screens are opened, finished or counted by
 * processAd. Each decision first reads AdPrefs flags (ads enabled, full-activity ad, ad network,
 * shouldShowAds) and counters. Banner and frame ads are driven by Runnables on one Handler:
 * setupBanner and setupFrameAd post a refresh task, a refresh polls every 1.5 s until AdManager
 * reports a loaded ad, and the banner then cycles 60 s visible and 3 s hidden unless rotation is
 * on. Interstitials come from two sources: a static ad preloaded and shared across screens for the
 * direct-counter path, and a per-instance ad loaded on demand, behind an optional please-wait
 * dialog, for the common-counter path. Lifecycle overrides pause and resume loaded ads, report to
 * Google Analytics and cancel posted tasks on destroy.
 */
package in.org.garvorio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.ads.AdHelper;
import in.org.garvorio.analytics.Analytics;
import in.org.garvorio.util.AdManager;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.AppHelper;
import in.org.garvorio.util.Logger;

/**
 * Advertisement Activity which integrates Admob Interstitial and Banner
 * Advertisement.
 * <p/>
 * Subclasses can use startActivityWithAd(activity, intent, requestCode) to
 * show an interstitial advertisement and setupBanner(layoutId) to show a
 * banner advertisement.
 */
public class BaseAdActivity extends AppCompatActivity {

    /**
     * Log tag passed to Logger.debug for the debug messages in this class.
     */
    private String tag = "LocalBaseActivity";
    /**
     * Basic Ad Helper object.
     */
    public AdHelper adHelper = new AdHelper();
    /**
     * Helper class for implementing Delayed operations.
     */
    public Handler handler = new Handler();
    /**
     * Progress Dialog to show Please wait dialog on interstitial ads.
     */
    private ProgressDialog progressDialog;


    /**
     * Static, so an ad preloaded by one screen can be shown from another that extends this class;
     * it is null before the first load and after a failed load.
     */
    private static InterstitialAd sharedInterstitialAd = null;
    /**
     * Per-instance ad used only by showInterstitial on the common-counter path; it is replaced by
     * a new object on each call that finds no loaded ad.
     */
    protected InterstitialAd interstitialAd;

    /**
     * Shows or dismisses the please wait dialog.
     */
    private void toggleProgress(boolean isEnable) {
        try {
            if (isEnable) {
                try {
                    // Showing is gated on the show_progress pref; with that pref false, a true
                    // argument does nothing.
                    if (AdPrefs
                            .getBoolean(getActivity(), "show_progress", false)) {
                        // The dialog is built once and reused while the field is non-null; the
                        // hide branch sets it back to null, so the next show builds a fresh one
                        // from AdPrefs.getDialogContext.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(
                                    AdPrefs
                                            .getDialogContext(getActivity()));
                            progressDialog
                                    .setMessage(getString(R.string.please_wait));
                            progressDialog.setTitle("");
                            progressDialog.setIndeterminate(true);
                            // The user can dismiss the dialog unless the rotate_data pref is set.
                            if (AdPrefs
                                    .getBoolean(getActivity(), "rotate_data",
                                            false)) {
                                progressDialog.setCancelable(false);
                            } else {
                                progressDialog.setCancelable(true);
                            }
                        }
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Hiding does nothing when no dialog exists or it is not on screen; only a
                // dismissed dialog is released.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;

                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception es) {
            }
        }
    }
    /**
     * Creates a new shared interstitial, replacing whatever object the static field held, and
     * starts loading it; nothing is shown here. Its listener only logs and tracks analytics, and a
     * failed load clears the static field.
     */
    private void loadInterstitial() {
        Logger.debug(tag, "preloadGoogleInterstitialAd  Call");

        sharedInterstitialAd = new InterstitialAd(getActivity());
        sharedInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        sharedInterstitialAd
                .setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int error) {
                        super.onAdFailedToLoad(error);
                        try {
                            Analytics
                                    .trackEvent(getActivity(),
                                            "Google Play Store",
                                            "Admob Ad",
                                            "Interstitial Failed To ReceiveAd");
                            // A null field makes the next startActivityWithAd call below the
                            // direct limit issue a fresh load.
                            sharedInterstitialAd = null;
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        try {
                            Logger.debug(tag,
                                    "preloadGoogleInterstitialAd New onAdLoaded");

                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        try {
                            Analytics
                                    .trackEvent(getActivity(),
                                            "Google Play Store",
                                            "Admob Ad",
                                            "Interstitial Add Clicked");
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });

        Logger.debug(tag,
                "preloadGoogleInterstitialAd  New Request");
        // The three AppHelper test devices are registered so those devices receive test ads rather
        // than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AppHelper.TEST_DEVICE_PRIMARY)
                .addTestDevice(AppHelper.TEST_DEVICE_SECONDARY)
                .addTestDevice(AppHelper.TEST_DEVICE_TERTIARY)
                .build();
        sharedInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the shared interstitial, if it is loaded, before finishing the given activity; the
     * finish is deferred to the ad's close callback. With no loaded shared ad the activity
     * finishes at once. No counter is read or changed here.
     */
    public void finishWithAd(final Activity activity) {
        if (sharedInterstitialAd != null && sharedInterstitialAd.isLoaded()) {
            Logger.debug(tag,
                    "interstitialAd Already Loaded");
            try {
                Analytics
                        .trackEvent(getActivity(),
                                "Google Play Store",
                                "Admob Ad",
                                "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                Logger.error(e);
            }
            sharedInterstitialAd.show();
            // The listener is replaced after show, so the loading listener's analytics callbacks
            // no longer fire for this ad; closing it is what finishes the activity.
            sharedInterstitialAd
                    .setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            activity.finish();
                        }
                    });
        } else {
            activity.finish();
        }
    }

    /**
     * Start Activity with Interstitial Advertisement.
     */
    public void startActivityWithAd(final Activity activity, final Intent i,
                                    final int requestCode) {
        // Example with direct_position at its default of 5 and ads allowed: calls that don't reach
        // the direct counter open the screen at once and keep the shared ad loading, while the
        // call that reaches it shows the ad, resets the counter and opens the screen only after
        // the ad closes.
        try {
            // With show_progress on, the screen opens at once and processAd, using the
            // per-instance ad, decides whether an interstitial appears over it.
            if (AdPrefs
                    .getBoolean(getActivity(), "show_progress", false)) {
                if (i != null) {
                    activity.startActivityForResult(i, requestCode);
                }
                processAd();
            } else if (AdPrefs
                    .isAdsEnabled(getActivity())) {
                // Any one of these conditions means no interstitial on this path: the screen is
                // just opened.
                if (AdPrefs.isFullActivityAd(getActivity())
                        || !AdPrefs
                        .hasAdNetwork(getActivity())
                        || !AdPrefs
                        .shouldShowAds(getActivity())) {
                    if (i != null) {
                        activity.startActivityForResult(i, requestCode);
                    }
                } else {
                    // direct_position selects the path: 0 routes to processAd like show_progress
                    // does, and any other value uses the direct counter and the shared preloaded
                    // ad.
                    int cnt = AdPrefs
                            .getInteger(
                                    getActivity(),
                                    "direct_position",
                                    5);

                    if (cnt == 0) {
                        if (i != null) {
                            activity.startActivityForResult(i, requestCode);
                        }
                        processAd();
                    } else {

                        // Increment the direct counter prefs
                        AdPrefs.incrementDirectCounter(getActivity());
                        // On reaching limit of direct counter, display google
                        // advertisement
                        if (AdPrefs.isDirectCounterReached(getActivity())) {
                            // The counter is reset only when an ad is actually shown; with no
                            // loaded ad the screen opens directly and the counter stays as AdPrefs
                            // left it.
                            if (sharedInterstitialAd != null && sharedInterstitialAd.isLoaded()) {
                                Logger.debug(tag, "interstitialAd Already Loaded");
                                try {
                                    Analytics
                                            .trackEvent(getActivity(),
                                                    "Google Play Store",
                                                    "Admob Ad",
                                                    "Interstitial Add Loaded Displayed");
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                                AdPrefs.resetDirectCounter(getActivity());
                                sharedInterstitialAd.show();
                                sharedInterstitialAd
                                        .setAdListener(new AdListener() {
                                            @Override
                                            public void onAdClosed() {
                                                super.onAdClosed();
                                                // A replacement starts loading right after close, so
                                                // an ad can be ready the next time the counter is
                                                // reached.
                                                loadInterstitial();
                                                if (i != null) {
                                                    activity.startActivityForResult(i,
                                                            requestCode);
                                                }
                                            }
                                        });
                            } else if (i != null) {
                                // No ad ready, open the screen directly
                                activity.startActivityForResult(i, requestCode);
                            }
                        } else {
                            // Below the limit, keep a shared ad loaded or loading so one is ready
                            // when the limit is hit; a null field or an unloaded ad that is not
                            // loading triggers a new load.
                            if (sharedInterstitialAd == null) {
                                loadInterstitial();
                            } else if (!sharedInterstitialAd.isLoaded() && !sharedInterstitialAd.isLoading()) {
                                loadInterstitial();
                            }
                            if (i != null) {
                                activity.startActivityForResult(i,
                                        requestCode);
                            }
                        }


                    }
                }
            } else {
                if (i != null) {
                    activity.startActivityForResult(i, requestCode);
                }
            }
        } catch (Exception e) {
            // Any exception in the branches above is logged and swallowed; the caller gets no
            // signal of it.
            Logger.error(e);
        }
    }

    /**
     * Banner ad layout.
     */
    protected LinearLayout bannerLayout;

    /**
     * Frame ad layout.
     */
    protected FrameLayout frameAdLayout;

    /**
     * Sets up the banner ad in the layout with the given id.
     */
    public void setupBanner(int layoutId) {
        // Rotation mode is read from the rotate_data pref on every setup and decides how
        // bannerToggleTask cycles.
        setRotateAds(AdPrefs
                .getBoolean(getActivity(), "rotate_data", false));

        bannerLayout = findViewById(layoutId);

        try {


            // With the SDK check, every device on Lollipop or later, and any older model whose
            // name contains nexus, gets a software layer for the banner container.
            boolean hardwareAccel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            boolean deviceWithIssues = Build.MODEL.toLowerCase().contains("nexus");
            if (hardwareAccel || deviceWithIssues) {
                // Software layer for the ad layout on Lollipop and newer or Nexus devices.
                bannerLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        catch (Exception e){
            Logger.error(e);
        }
        try {
            /*
             * If user chooses complete activity to be advertisement, dont show
			 * banner advertisement.
			 */
            if (AdPrefs
                    .isAdsEnabled(getActivity())
                    && !AdPrefs
                    .isFullActivityAd(getActivity())
                    && AdPrefs
                    .hasAdNetwork(getActivity())
                    && AdPrefs
                    .shouldShowAds(getActivity())) {

                // Removing first keeps repeated setup calls from stacking several refresh chains;
                // the first refresh runs 1.5 s later.
                handler.removeCallbacks(bannerRefreshTask);
                handler.postDelayed(bannerRefreshTask, 1500);

            }
        }
        catch (Exception e){
            Logger.error(e);
        }
    }

    /*
     * Task for reloading the banner advertisement.
	 */
    protected Runnable bannerRefreshTask = new Runnable() {

        @Override
        public void run() {
            // shouldShowAds is checked again at run time, since the pref may change during the 1.5
            // s delay.
            if (AdPrefs.shouldShowAds(getActivity())) {

                refreshBanner();
            }
        }
    };

    /**
     * Posted by refreshBanner while no banner is loaded; it skips the shouldShowAds check because
     * refreshBanner makes it, so the 1.5 s polling stops once ads should no longer be shown.
     */
    protected Runnable bannerRetryTask = new Runnable() {

        @Override
        public void run() {

            refreshBanner();

        }
    };
    /**
     * Cleared at the start of every refreshBanner and set true only after a loaded banner has been
     * placed in the layout.
     */
    protected boolean bannerLoaded = false;
    /**
     * Phase flag for bannerToggleTask: true means the next run shows the banner for 60 s, false
     * means it hides it for 3 s. Starting from true: run 1 shows and waits 60 s, run 2 hides and
     * waits 3 s, run 3 shows again.
     */
    protected boolean bannerToggleState = true;
    /**
     * When true, bannerToggleTask keeps the banner visible and only re-posts itself every 60 s.
     */
    protected boolean rotateAds = false;
    /*
     * bannerToggleTask is 1 minute for showing ad and 3 seconds for hiding ad.
	 */
    protected Runnable bannerToggleTask = new Runnable() {

        @Override
        public void run() {
            // Rotation mode forces the banner visible and sets the phase to false, so if rotation
            // is later turned off the next run hides it.
            if (rotateAds) {
                bannerToggleState = false;
                if (bannerLayout != null && bannerLayout.getVisibility() == View.GONE) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }
                handler.postDelayed(bannerToggleTask, 60 * 1000);
            } else {


                // Alternates phases; each run flips the flag and posts itself again, so the cycle
                // continues until clearBanner or onDestroy removes the task.
                if (!bannerToggleState) {
                    bannerToggleState = true;
                    if (bannerLayout != null && bannerLayout.getVisibility() == View.VISIBLE) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                    // 3 seconds for hiding banner ad
                    handler.postDelayed(bannerToggleTask, 3 * 1000);
                } else {
                    bannerToggleState = false;
                    if (bannerLayout != null && bannerLayout.getVisibility() == View.GONE) {
                        bannerLayout.setVisibility(View.VISIBLE);
                    }
                    // 60 seconds for showing banner ad
                    handler.postDelayed(bannerToggleTask, 60 * 1000);
                }
            }
        }
    };

    /**
     * Takes effect on the next bannerToggleTask run, not at once.
     */
    protected void setRotateAds(boolean isRotate) {
        rotateAds = isRotate;
    }

    /**
     * Same steps as setupBanner for frameAdLayout, except that rotation is not read and the frame
     * ad has no show/hide cycle; only frameRefreshTask is scheduled.
     */
    public void setupFrameAd(int layoutId) {

        frameAdLayout = findViewById(layoutId);

        try {


            boolean hardwareAccel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            boolean deviceWithIssues = Build.MODEL.toLowerCase().contains("nexus");
            if (hardwareAccel || deviceWithIssues) {
                // Software layer for the ad layout on Lollipop and newer or Nexus devices.
                frameAdLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        catch (Exception e){
            Logger.error(e);
        }
        try {
            /*
             * If user chooses complete activity to be advertisement, dont show
			 * frame advertisement.
			 */
            if (AdPrefs
                    .isAdsEnabled(getActivity())
                    && !AdPrefs
                    .isFullActivityAd(getActivity())
                    && AdPrefs
                    .hasAdNetwork(getActivity())
                    && AdPrefs
                    .shouldShowAds(getActivity())) {

                // Cancelling before posting keeps a single pending refresh when setup is called
                // more than once.
                handler.removeCallbacks(frameRefreshTask);
                handler.postDelayed(frameRefreshTask, 1500);

            }
        }
        catch (Exception e){
            Logger.error(e);
        }
    }

    /**
     * Clear the banner ad.
     */
    public void clearBanner(boolean hide) {

        try {
            // Cancelling all three tasks stops the refresh, retry and show/hide cycle; a task
            // still pending could otherwise re-add or re-show the banner after it was cleared.
            handler.removeCallbacks(bannerRefreshTask);
            handler.removeCallbacks(bannerRetryTask);
            handler.removeCallbacks(bannerToggleTask);
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            if (bannerLayout != null) {
                bannerLayout.removeAllViews();
                // With hide false the container keeps its visibility but is left empty.
                if (hide) {
                    if (bannerLayout.getVisibility() == View.VISIBLE) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void clearFrameAd(boolean hide) {

        try {
            // The frame ad has no toggle task, so only its refresh and retry tasks are cancelled.
            handler.removeCallbacks(frameRefreshTask);
            handler.removeCallbacks(frameRetryTask);
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            if (frameAdLayout != null) {
                frameAdLayout.removeAllViews();
                if (hide) {
                    if (frameAdLayout != null && frameAdLayout.getVisibility() == View.VISIBLE) {
                        frameAdLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns this Activity object to be used by the Child classes.
     */
    public Activity getActivity() {
        // Listeners and Runnables in this class call this method because this inside them refers
        // to the anonymous object, not the activity.
        return this;
    }

    public MyApplication getMyApplication() {
        // The cast throws ClassCastException if the application object is not a MyApplication.
        return (MyApplication) getApplication();
    }

    /*
	 * Showing Banners only based on boolean flag.
	 */

    protected void showBanner() {
        // Each call discards the container's children and adds a fresh view from
        // AdManager.createBannerView; refreshBanner calls it only after AdManager.isBannerLoaded
        // reports true.
        if (AdPrefs.shouldShowAds(getActivity())) {
            if (bannerLayout != null) {

                try {
                    bannerLayout.removeAllViews();
                    bannerLayout.setVisibility(View.VISIBLE);
                    bannerLayout.addView(AdManager
                            .createBannerView(getActivity()));

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Pending tasks are removed so none of them run against this screen's views after it is
     * destroyed, and the please-wait dialog is dismissed.
     */
    @Override
    public void onDestroy() {
        try {
            toggleProgress(false);
            handler.removeCallbacks(bannerRefreshTask);
            handler.removeCallbacks(bannerRetryTask);
            handler.removeCallbacks(bannerToggleTask);
        } catch (Exception e) {
            Logger.error(e);
        }
        try {
            handler.removeCallbacks(frameRefreshTask);
            handler.removeCallbacks(frameRetryTask);
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onDestroy();
        try {
            // Runs after super.onDestroy; Runtime.gc only requests a collection, which the VM may
            // defer.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void onPause() {

        try {
            // Ads are paused before super.onPause, and only when AdManager reports them both
            // initialized and loaded; the frame ad below uses the same checks.
            if (AdManager
                    .isBannerInitialized(getActivity())) {
                if (AdManager.isBannerLoaded(getActivity()))
                    AdManager.pauseBanner(getActivity());
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            if (AdManager
                    .isFrameAdInitialized(getActivity())) {
                if (AdManager.isFrameAdLoaded(getActivity()))
                    AdManager.pauseFrameAd(getActivity());
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        super.onPause();

    }

    @Override
    protected void onResume() {

        try {
            // The frame ad resumes before super.onResume and the banner after it; both use the
            // same initialized-and-loaded checks as onPause.
            if (AdManager
                    .isFrameAdInitialized(getActivity())) {
                if (AdManager.isFrameAdLoaded(getActivity()))
                    AdManager.resumeFrameAd(getActivity());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onResume();

        try {
            if (AdManager
                    .isBannerInitialized(getActivity())) {
                if (AdManager.isBannerLoaded(getActivity()))
                    AdManager.resumeBanner(getActivity());
            }
        } catch (Exception e) {
            Logger.error(e);
        }

    }

    @Override
    protected void onStart() {
        try {
            // Analytics start is reported before super.onStart, and stop before super.onStop; an
            // exception from the analytics library is logged so the lifecycle call still runs.
            GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception e) {
            Logger.error(e);
        }
        super.onStop();
    }

    protected void refreshBanner() {
        // Clearing the flag first means it stays false whenever this refresh finds no loaded
        // banner or ads are off.
        bannerLoaded = false;
        if (AdPrefs.shouldShowAds(getActivity())) {

            // A pending retry is cancelled so a direct call and a queued retry don't form two
            // polling chains.
            handler.removeCallbacks(bannerRetryTask);
            boolean showBanner = AdManager.isBannerLoaded(getActivity());
            if (showBanner) {
                showBanner();
                /*
				 * Make bannerLoaded flag to be true after banner is shown and
				 * start toggling the banner after 3 seconds.
				 */
                bannerLoaded = true;

                // Restarting the toggle 3 s after a fresh banner gives a 60 s visible phase first
                // when bannerToggleState is true; if it is false, the first run hides the banner.
                handler.removeCallbacks(bannerToggleTask);
                handler.postDelayed(bannerToggleTask, 3 * 1000);
            } else {
                if (bannerLayout != null) {
                    // Hide banner while no banner ad is loaded.
                    if (bannerLayout.getVisibility() == View.VISIBLE) {
                        bannerLayout.setVisibility(View.GONE);
                    }
                }
                // Polls again in 1.5 s; while ads are wanted and no banner loads, this repeats
                // until clearBanner or onDestroy removes the task.
                handler.postDelayed(bannerRetryTask, 1500);
            }
        }
    }

    protected void showFrameAd() {
        // Same as showBanner for the frame container; refreshFrameAd calls it only after
        // AdManager.isFrameAdLoaded reports true.
        if (AdPrefs.shouldShowAds(getActivity())) {
            if (frameAdLayout != null) {

                try {
                    frameAdLayout.removeAllViews();
                    frameAdLayout.setVisibility(View.VISIBLE);
                    frameAdLayout.addView(AdManager
                            .createFrameAdView(getActivity()));

                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
    }

    protected void refreshFrameAd() {
        // Same flow as refreshBanner, but a shown frame ad starts no show/hide cycle.
        frameLoaded = false;
        if (AdPrefs.shouldShowAds(getActivity())) {

            handler.removeCallbacks(frameRetryTask);
            boolean showFrame = AdManager.isFrameAdLoaded(getActivity());
            if (showFrame) {
                showFrameAd();
                /*
				 * Make frameLoaded flag to be true after frame ad is shown.
				 */
                frameLoaded = true;
            } else {
                if (frameAdLayout != null) {
                    // Hide frame ad while no frame ad is loaded.
                    if (frameAdLayout != null && frameAdLayout.getVisibility() == View.VISIBLE) {
                        frameAdLayout.setVisibility(View.GONE);
                    }
                }
                // Retries every 1.5 s while ads are wanted and no frame ad has loaded.
                handler.postDelayed(frameRetryTask, 1500);
            }
        }
    }

    /*
     * Task for reloading the frame advertisement.
     */
    protected Runnable frameRefreshTask = new Runnable() {

        @Override
        public void run() {
            // shouldShowAds is checked again at run time, since it may change during the 1.5 s
            // delay after setupFrameAd.
            if (AdPrefs.shouldShowAds(getActivity())) {

                refreshFrameAd();
            }
        }
    };


    /**
     * Preload interstitial advertisement.
     * Called from classes which extend BaseAdActivity.
     */
    public void preloadInterstitial() {
        /*
         * If user chooses complete activity to be advertisement, dont show
         * any google advertisement as google advertisement is always interstitial.
         */
        if (!AdPrefs
                .getBoolean(getActivity(), "show_progress", false)
                && AdPrefs
                .isAdsEnabled(getActivity())
                && !AdPrefs
                .isFullActivityAd(getActivity())
                && AdPrefs
                .hasAdNetwork(getActivity())
                && AdPrefs
                .shouldShowAds(getActivity())) {

            // Only the direct-counter path uses the shared ad, so it is preloaded only when
            // show_progress is off and direct_position is nonzero; otherwise startActivityWithAd
            // goes through processAd and the per-instance ad.
            int cnt = AdPrefs
                    .getInteger(
                            getActivity(),
                            "direct_position",
                            5);


            if (cnt != 0) {
                loadInterstitial();
            }
        }
    }


    /* Interstitial Advertisement Section Begin */
    /**
     * Counts the call and shows an interstitial advertisement when the
     * common counter reaches its limit.
     */
    public void processAd() {
        /*
         * If user chooses complete activity to be advertisement, dont show
         * google interstitial advertisement.
         */
        try {
            // Each call that passes these checks adds one to the common counter in AdPrefs, and an
            // interstitial is requested only when isCommonCounterReached reports true; this method
            // never resets that counter itself.
            if (AdPrefs
                    .isAdsEnabled(getActivity())
                    && !AdPrefs
                    .isFullActivityAd(getActivity())
                    && AdPrefs
                    .hasAdNetwork(getActivity())
                    && AdPrefs
                    .shouldShowAds(getActivity())) {
                Logger.debug(tag,
                        "processAd incrementCommonCounter");

                // Increment the common counter prefs
                AdPrefs.incrementCommonCounter(getActivity());

                // On reaching limit of common counter, display google advertisement
                if (AdPrefs.isCommonCounterReached(getActivity())) {
                    Logger.debug(tag,
                            "processAd loadInterstitialAd");

                    showInterstitial();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    protected void showInterstitial() {
        // A loaded per-instance ad is shown at once; otherwise a new ad is requested and shown
        // from onAdLoaded as soon as it arrives, with the please-wait dialog up meanwhile if
        // show_progress is on.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            Logger.debug(tag, "interstitialAd Loaded");
            try {
                Analytics
                        .trackEvent(getActivity(),
                                "Google Play Store",
                                "Admob Ad",
                                "Interstitial Add Loaded Displayed");
            } catch (Exception e) {
                Logger.error(e);
            }
            interstitialAd.show();
        } else {
            Logger.debug(tag, "interstitialAd Load");

            toggleProgress(true);

            // Each miss creates a new InterstitialAd, replacing any earlier object in the field
            // whether it was still loading or not.
            interstitialAd = new InterstitialAd(
                    this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AppHelper.TEST_DEVICE_PRIMARY)
                    .addTestDevice(AppHelper.TEST_DEVICE_SECONDARY)
                    .addTestDevice(AppHelper.TEST_DEVICE_TERTIARY)
                    .build();

            interstitialAd.loadAd(adRequest);

            interstitialAd
                    .setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int error) {
                            super.onAdFailedToLoad(error);
                            try {
                                // The dialog is dismissed in the failure, load and open callbacks
                                // alike, so any of the three ends the wait.
                                toggleProgress(false);
                                Analytics
                                        .trackEvent(getActivity(),
                                                "Google Play Store",
                                                "Admob Ad",
                                                "Interstitial Failed To ReceiveAd");

                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            try {
                                toggleProgress(false);

                                // The ad is shown as soon as it loads rather than kept for later;
                                // the isLoaded check keeps an ad that is not ready from being
                                // shown.
                                if (interstitialAd.isLoaded()) {
                                    try {
                                        Analytics
                                                .trackEvent(getActivity(),
                                                        "Google Play Store",
                                                        "Admob Ad",
                                                        "Interstitial Add Displayed");
                                    } catch (Exception e) {
                                        Logger.error(e);
                                    }
                                    interstitialAd.show();
                                }

                            } catch (Exception ex) {
                                Logger.error(ex);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            try {
                                toggleProgress(false);
                                Analytics
                                        .trackEvent(getActivity(),
                                                "Google Play Store",
                                                "Admob Ad",
                                                "Interstitial Add Clicked");
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                        }
                    });
        }
    }

    /**
     * Posted by refreshFrameAd while no frame ad is loaded; refreshFrameAd checks shouldShowAds,
     * so polling stops once ads are off.
     */
    protected Runnable frameRetryTask = new Runnable() {

        @Override
        public void run() {

            refreshFrameAd();

        }
    };
    /**
     * Cleared at the start of every refreshFrameAd and set true only after a loaded frame ad has
     * been placed in its layout.
     */
    protected boolean frameLoaded = false;

    /* Interstitial Advertisement Section End */
}
