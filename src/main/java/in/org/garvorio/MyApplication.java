/*
 * Holds app-wide state that activities share: one banner ad view and one native express ad view,
 * each with a loaded flag, plus the analytics tracker. onCreate installs multidex and initializes
 * Firebase. It then stores a user-agent string, built from the system http.agent and the package
 * version, in AdPrefs, and configures the image loader. Activities get ad views through
 * getBannerView and getNativeAdView. These detach a cached view from its old parent, or start a
 * load when none exists. A failed load destroys the view and retries after a minute. initAnalytics
 * must run before sendScreenView, sendEvent or dispatchAnalytics; until then those calls hit null
 * fields, and the resulting NullPointerException is caught and logged.
 */
package in.org.garvorio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import in.org.garvorio.ap.andhra.pradesh.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import com.nostra13.universalimageloader.utils.StorageUtils;
import in.org.garvorio.util.AppHelper;
import in.org.garvorio.util.Logger;
import in.org.garvorio.util.AdPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import in.org.garvorio.analytics.Analytics;

import java.io.File;

public class MyApplication extends MultiDexApplication {
    /**
     * Set only by initAnalytics and null before that.
     */
    public Tracker tracker;
    public GoogleAnalytics analytics;
    /**
     * Null means no banner is held or loading. hasBannerAd reports this, and getBannerView creates
     * a view on demand when it is null.
     */
    public AdView bannerAdView;
    public NativeExpressAdView nativeAdView;
    private String tag = getClass().getSimpleName();
    /**
     * True only after onAdLoaded fires for the current banner view. It is reset when a new load
     * starts, when a load fails and when the banner is destroyed. pauseBannerAd and resumeBannerAd
     * act only while it is set.
     */
    public boolean bannerAdLoaded = false;
    public boolean nativeAdLoaded = false;

    /**
     * Asks PackageManager for the Google Play services package; a NameNotFoundException means it
     * is not installed. Only installation is tested, not version or enabled state. sendEvent is
     * the only caller, for ad events.
     */
    private boolean isPlayServicesAvailable() {
        boolean isApplicationInstalled = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isApplicationInstalled = false;
        }
        Logger.debug("checkPlayServices", "app_installed:" + isApplicationInstalled);
        return isApplicationInstalled;
    }

    /**
     * Configures the global ImageLoader singleton; onCreate calls it once at start. Any exception
     * while building the configuration is logged, and the loader is then left uninitialized.
     */
    public void initImageLoader() {
        try {
            File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
            Logger.debug(tag, "cacheDir:" + cacheDir.getAbsolutePath());
            // Images are cached in memory and on disk, rotated by their EXIF orientation, decoded
            // as ARGB_8888 and scaled exactly to the target size.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();

            // Three download threads. Only one decoded size per image URI is kept in memory. Disk
            // files are named by the MD5 of the URI, and the disk cache has no size limit.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Builds a new banner view for the given context and starts its request. Any earlier
     * bannerAdView reference is overwritten here without being destroyed; destroyBannerAd is the
     * call that releases one. The listener captures the context, so the delayed retry reloads with
     * that same context.
     */
    public void loadBannerAd(Context context) {
        try {
            // Cleared before the new view exists, so isBannerLoaded reports false until this
            // view's own onAdLoaded.
            bannerAdLoaded = false;
            bannerAdView = new AdView(context);
            bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
            // The three test device ids from AppHelper are registered on every request; those
            // devices receive test ads.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AppHelper.TEST_DEVICE_PRIMARY)
                    .addTestDevice(AppHelper.TEST_DEVICE_SECONDARY)
                    .addTestDevice(AppHelper.TEST_DEVICE_TERTIARY)
                    .build();
            bannerAdView.loadAd(adRequest);
            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failed load discards this view and later builds a new one. A view that
                    // getBannerView handed out earlier is then no longer the field's value.
                    try {
                        bannerAdLoaded = false;
                        try {
                            // Nulling the field also makes hasBannerAd false. This is what lets
                            // the retry check below see that no banner exists.
                            if (bannerAdView != null) {
                                bannerAdView.destroy();
                                bannerAdView = null;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        Analytics.sendEvent(context, "Google Play Store", "Admob Ad", "Banner Failed To ReceiveAd");
                        // Request a fresh banner a minute after a failed load, unless a
                        // screen has asked for one in the meantime
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bannerAdView == null) {
                                    loadBannerAd(context);
                                }
                            }
                        }, 60 * 1000);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Marks the current view as loaded, which enables pauseBannerAd and
                    // resumeBannerAd for it.
                    bannerAdLoaded = true;
                    Analytics.sendEvent(context, "Google Play Store", "Admob Ad", "Banner Add Displayed");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        Analytics.sendEvent(context, "Google Play Store", "Admob Ad", "Banner Add Clicked");
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sends a screen-view hit. setScreenName stays on the tracker, so later hits carry the same
     * screen name until it is changed.
     */
    public void sendScreenView(String mScreenName) {
        try {
            tracker.setScreenName(mScreenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * An action equal to "Admob Ad" (ignoring case) takes a rewritten path. The label argument
     * becomes the category, the action gets "::" plus Play services availability, and the label
     * becomes manufacturer, model and the stored screen_information. For example, ("Google Play
     * Store", "Admob Ad", "Banner Add Displayed") yields category "Banner Add Displayed", action
     * "Admob Ad::Google Play Service Available" and label "Maker:Model (1080 X 1920 Dpi-480)". Any
     * other action is sent unchanged. A null action throws inside the try and is only logged.
     */
    public void sendEvent(String mEventCategory, String mEventAction, String mEventLabel) {
        try {
            if (mEventAction.equalsIgnoreCase("Admob Ad")) {
                // Fallback used only if reading the preference throws. It has a space after the
                // colon, unlike the main form.
                String deviceInfo = Build.MANUFACTURER + ": " + Build.MODEL;
                try {
                    deviceInfo = Build.MANUFACTURER + ":" + Build.MODEL + AdPrefs.getValue(getApplicationContext(), "screen_information", "");
                } catch (Exception e) {
                    Logger.error(e);
                }
                String psInfo = isPlayServicesAvailable() ? "Google Play Service Available" : "Google Play Service Not Available";
                tracker.send(new HitBuilders.EventBuilder().setCategory(mEventLabel)
                        .setAction(mEventAction + "::" + psInfo)
                        .setLabel(deviceInfo)
                        .build());
            } else {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory(mEventCategory)
                        .setAction(mEventAction)
                        .setLabel(mEventLabel)
                        .build());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Returns the shared banner for the caller to attach. An existing view is first removed from
     * its current parent, because a View can have only one parent and adding it elsewhere would
     * fail. With no view, a load starts and the new, not yet loaded view is returned; the result
     * is null if creating it threw.
     */
    public AdView getBannerView(Context context) {
        if (bannerAdView != null) {
            Logger.debug(tag, "getAdView:!null");
            try {
                if (bannerAdView.getParent() != null) {
                    ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            Logger.debug(tag, "getAdView:null");
            loadBannerAd(context);
        }
        return bannerAdView;
    }

    /**
     * Creates the tracker from the ga_trackingId string resource and sets the client id from
     * AdPrefs' device id, plus the app name and version. Local hits are dispatched every 1800
     * seconds, and sessions time out after 1800 seconds. The sample rate of 100 keeps every hit,
     * and IPs are anonymized. SplashActivity.onCreate calls this.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initAnalytics() {
        try {
            analytics = GoogleAnalytics.getInstance(this.getApplicationContext());
            analytics.setLocalDispatchPeriod(1800);
            tracker = analytics.newTracker(this.getApplicationContext().getString(R.string.ga_trackingId));
            tracker.setClientId(AdPrefs.getDeviceId(getApplicationContext()));
            tracker.setAppName(this.getApplicationContext().getString(R.string.app_name));
            tracker.setAppVersion(AdPrefs.getVersionName(this.getApplicationContext()));
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
            tracker.enableAutoActivityTracking(true);
            tracker.setSessionTimeout(1800L);
            tracker.setSampleRate(100.0);
            tracker.setAnonymizeIp(true);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sends queued hits now instead of waiting for the 1800 s dispatch period. Before
     * initAnalytics the null analytics field causes an exception that is only logged.
     */
    public void dispatchAnalytics() {
        try {
            analytics.dispatchLocalHits();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Detaches the banner from its parent, destroys it and clears both state fields. hasBannerAd
     * and isBannerLoaded then return false, and the next getBannerView starts a fresh load.
     */
    public void destroyBannerAd(Context context) {
        try {
            Logger.debug(tag, "call:addDestory");
            if (bannerAdView != null) {
                try {
                    if (bannerAdView.getParent() != null) {
                        ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                bannerAdView.destroy();
            }
            // Cleared even when the view was already null, so the field and the flag always end up
            // consistent.
            bannerAdView = null;
            bannerAdLoaded = false;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Same lifecycle as loadBannerAd, for the native express view. Its size is full width by 80 dp
     * high.
     */
    public void loadNativeAd(Context context) {
        try {
            nativeAdLoaded = false;
            nativeAdView = new NativeExpressAdView(context);
            nativeAdView.setAdUnitId("YOUR_NATIVE_AD_UNIT_ID");
            nativeAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 80));
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AppHelper.TEST_DEVICE_PRIMARY)
                    .addTestDevice(AppHelper.TEST_DEVICE_SECONDARY)
                    .addTestDevice(AppHelper.TEST_DEVICE_TERTIARY)
                    .build();
            nativeAdView.loadAd(adRequest);
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    try {
                        // Mirrors the banner failure path: destroying the view and nulling the
                        // field is what allows the delayed retry check to reload.
                        nativeAdLoaded = false;
                        try {
                            if (nativeAdView != null) {
                                nativeAdView.destroy();
                                nativeAdView = null;
                            }
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                        Analytics.sendEvent(context, "Google Play Store", "Admob Ad", "Native Failed To ReceiveAd");
                        // Request a fresh native ad a minute after a failed load, unless a
                        // screen has asked for one in the meantime
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (nativeAdView == null) {
                                    loadNativeAd(context);
                                }
                            }
                        }, 60 * 1000);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    nativeAdLoaded = true;
                    Analytics.sendEvent(context, "Google Play Store", "Admob Ad", "Native Install Add Displayed");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        Analytics.sendEvent(context, "Google Play Store", "Admob Ad", "Native Add Clicked");
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * True while a banner view exists, whether it has loaded or is still loading; isBannerLoaded
     * tells the two cases apart.
     */
    public boolean hasBannerAd() {
        return bannerAdView != null;
    }

    /**
     * Native counterpart of getBannerView: it detaches a cached view from its parent, or starts a
     * load and returns the new view.
     */
    public NativeExpressAdView getNativeAdView(Context context) {
        if (nativeAdView != null) {
            Logger.debug(tag, "getAdView:!null");
            try {
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            Logger.debug(tag, "getAdView:null");
            loadNativeAd(context);
        }
        return nativeAdView;
    }

    public boolean isBannerLoaded() {
        return bannerAdLoaded;
    }

    /**
     * Resumes only a loaded banner. A view still loading, or no view at all, is left alone;
     * pauseBannerAd applies the same test.
     */
    public void resumeBannerAd() {
        if (bannerAdView != null && bannerAdLoaded) {
            bannerAdView.resume();
        }
    }

    /**
     * Native counterpart of destroyBannerAd. It clears nativeAdView and nativeAdLoaded so the next
     * getNativeAdView loads afresh.
     */
    public void destroyNativeAd(Context context) {
        try {
            Logger.debug(tag, "call:addDestory");
            if (nativeAdView != null) {
                try {
                    if (nativeAdView.getParent() != null) {
                        ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
                nativeAdView.destroy();
            }
            nativeAdView = null;
            nativeAdLoaded = false;
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void pauseBannerAd() {
        if (bannerAdView != null && bannerAdLoaded) {
            bannerAdView.pause();
        }
    }

    public boolean hasNativeAd() {
        return nativeAdView != null;
    }

    public boolean isNativeAdLoaded() {
        return nativeAdLoaded;
    }

    public void resumeNativeAd() {
        if (nativeAdView != null && nativeAdLoaded) {
            nativeAdView.resume();
        }
    }

    public void pauseNativeAd() {
        if (nativeAdView != null && nativeAdLoaded) {
            nativeAdView.pause();
        }
    }

    @Override
    public void onCreate() {
        // Secondary dex files are installed before super.onCreate and everything else in start-up.
        MultiDex.install(getApplicationContext());
        super.onCreate();
        FirebaseApp.initializeApp(getApplicationContext());
        try {
            String version;
            // Builds "(versionCode;versionName)", for example "(12;1.4)", looking the package info
            // up twice.
            version = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            // Appended to the system http.agent. SplashActivity.loadAppData sends this stored
            // value as the user agent of its app-data request.
            String agent = System.getProperty("http.agent") + version;
            AdPrefs.putValue(getApplicationContext(), "User_Agent", agent);
            Logger.debug("onCreate", "http.agent:" + AdPrefs.getValue(getApplicationContext(), "User_Agent", ""));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        initImageLoader();
    }
}
