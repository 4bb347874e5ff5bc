package in.org.garvorio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import in.org.garvorio.ap.andhra.pradesh.R;

/**
 * Ad test-device ids and the store and share hand-offs. The hand-offs start for result 108, so the
 * dashboard hides its progress view when the user comes back.
 */
public class AppHelper {
    public static final String TEST_DEVICE_PRIMARY = "TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_SECONDARY = "TEST_DEVICE_ID_2";
    public static final String TEST_DEVICE_TERTIARY = "TEST_DEVICE_ID_3";

    private static String storePage(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * Opens the app's page in the store app, or in the browser where no store app is installed.
     */
    public static void openStore(Activity activity) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())), 108);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage(activity))), 108);
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, activity.getString(R.string.app_name), storePage(activity)));
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.shareapp)), 108);
    }
}
