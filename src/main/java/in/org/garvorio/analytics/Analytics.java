package in.org.garvorio.analytics;

import android.app.Activity;
import android.content.Context;

import in.org.garvorio.MyApplication;

/**
 * The screens' way to the application's tracker: events under three names, and a screen view at
 * the start of a session and a dispatch at its end.
 */
public class Analytics {
    private static MyApplication app(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        app(context).sendEvent(category, action, label);
    }

    public static void track(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        trackEvent(context, category, action, label);
    }

    public static void startSession(Activity activity) {
        app(activity).sendScreenView(activity.getClass().getSimpleName());
    }

    public static void endSession(Activity activity) {
        app(activity).dispatchAnalytics();
    }
}
