/*
 * Forwards every call to MyApplication, reached by casting the context's application context, so
 * any Context works but the app's Application class must be MyApplication. The banner methods and
 * the native "frame" methods mirror each other: get the view, check whether it is initialized or
 * loaded, then pause and resume.
 */
package in.org.garvorio.util;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import in.org.garvorio.MyApplication;

/**
 * The screens' access to the banner and native ("frame") ad views that MyApplication holds.
 */
public class AdManager {
    /**
     * Casting getApplicationContext rather than the context itself lets an Activity or any other
     * Context be passed.
     */
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static AdView createBannerView(Context context) {
        return app(context).getBannerView(context);
    }

    public static boolean isBannerInitialized(Context context) {
        return app(context).hasBannerAd();
    }

    public static boolean isBannerLoaded(Context context) {
        return app(context).isBannerLoaded();
    }

    public static void pauseBanner(Context context) {
        app(context).pauseBannerAd();
    }

    public static void resumeBanner(Context context) {
        app(context).resumeBannerAd();
    }

    /**
     * Returns whatever MyApplication.getNativeAdView gives for this context.
     */
    public static NativeExpressAdView createFrameAdView(Context context) {
        return app(context).getNativeAdView(context);
    }

    public static boolean isFrameAdInitialized(Context context) {
        return app(context).hasNativeAd();
    }

    public static boolean isFrameAdLoaded(Context context) {
        return app(context).isNativeAdLoaded();
    }

    public static void pauseFrameAd(Context context) {
        app(context).pauseNativeAd();
    }

    public static void resumeFrameAd(Context context) {
        app(context).resumeNativeAd();
    }
}
