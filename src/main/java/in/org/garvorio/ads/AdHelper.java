/*
 * Keeps at most one dialog per instance: every show method first dismisses the current dialog
 * through builder, then builds an alert themed by AdPrefs.getDialogContext and stores what show
 * returns. A failure while showing is logged, and no dialog is held afterwards. The static hooks
 * cast the activity's application to MyApplication, so they work only where that is the app's
 * Application class.
 */
package in.org.garvorio.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import in.org.garvorio.MyApplication;
import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.AppHelper;
import in.org.garvorio.util.Logger;

/**
 * A screen's dialogs (one shown at a time), and the static hooks that load and destroy the
 * application's banner (init, release) and native ad (prepare, dispose).
 */
public class AdHelper {
    /**
     * The dialog last shown, or null once dismissDialog has run or a show has failed.
     */
    private AlertDialog dialog;

    public static void init(Activity activity) {
        ((MyApplication) activity.getApplication()).loadBannerAd(activity);
    }

    public static void prepare(Activity activity) {
        ((MyApplication) activity.getApplication()).loadNativeAd(activity);
    }

    public static void release(Activity activity) {
        ((MyApplication) activity.getApplication()).destroyBannerAd(activity);
    }

    public static void dispose(Activity activity) {
        ((MyApplication) activity.getApplication()).destroyNativeAd(activity);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so a dialog the user already closed
        // is not kept.
        dialog = null;
    }

    private AlertDialog.Builder builder(Activity activity, String title, String message) {
        // Dismissing first keeps two of this helper's dialogs from stacking on screen.
        dismissDialog();
        return new AlertDialog.Builder(AdPrefs.getDialogContext(activity)).setTitle(title).setMessage(message);
    }

    private void show(AlertDialog.Builder builder) {
        // Showing can throw when the activity can no longer host a window; the error is only
        // logged, and dialog stays null.
        try {
            dialog = builder.show();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void showAlert(Activity activity, String title, String message) {
        // A null listener makes OK simply close the dialog.
        show(builder(activity, title, message).setPositiveButton(R.string.btn_ok, null));
    }

    /**
     * Its settings button opens the network settings for result 111, after which the splash
     * schedules the dashboard again.
     */
    public void showNoInternetDialog(final Activity activity, String title, String message) {
        show(builder(activity, title, message).setPositiveButton(R.string.btn_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Request code 111 lets the calling activity react in onActivityResult once the
                // user comes back from the settings.
                activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 111);
            }
        }));
    }

    public void showUpdateDialog(final Activity activity, String title, String message) {
        show(builder(activity, title, message).setNegativeButton(R.string.btn_cancel, null)
                .setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AppHelper.openStore(activity);
                    }
                }));
    }

    /**
     * With finish set, closing the message also closes the screen.
     */
    public void showMessageDialog(final Activity activity, String title, String message, final boolean finish) {
        // With finish true, back and outside touches cannot close the dialog, so OK is the only
        // way out, and it finishes the activity. With finish false, OK only closes the dialog.
        show(builder(activity, title, message).setCancelable(!finish).setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (finish) {
                    activity.finish();
                }
            }
        }));
    }
}
