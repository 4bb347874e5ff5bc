/*
 * Wraps an AlertDialog built once from a Builder's settings. The constructor copies the title,
 * message, cancel flags and button texts. It routes both buttons through one listener that calls
 * onPositive for the positive button and onNegative for any other. It colours the buttons when the
 * dialog is shown. Builder fields keep their defaults unless set: black buttons, cancelable,
 * cancelled on an outside touch, and no callback.
 */
package in.org.garvorio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A two-button dialog whose buttons report to a DialogListener, built with a Builder.
 */
public class AppDialog {
    /**
     * Created in the constructor, so show, isShowing and dismiss all act on this one dialog.
     */
    private final AlertDialog alertDialog;

    public interface DialogListener {
        void onPositive(AppDialog dialog);

        void onNegative(AppDialog dialog);
    }

    private AppDialog(final Builder builder) {
        final Context context = builder.context;
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setMessage(builder.message)
                .setCancelable(builder.cancelable);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // With no callback, a button press only closes the dialog.
                if (builder.callback == null) {
                    return;
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    builder.callback.onPositive(AppDialog.this);
                } else {
                    builder.callback.onNegative(AppDialog.this);
                }
            }
        };
        alert.setPositiveButton(builder.positiveText, listener);
        alert.setNegativeButton(builder.negativeText, listener);
        alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        // Coloring waits for onShow because the dialog's buttons exist only once it is shown.
        // getColor resolves a colour resource id, which is why the colour fields hold ids such as
        // android.R.color.black rather than colour values.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(builder.positiveColor));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(builder.negativeColor));
            }
        });
    }

    public void show() {
        alertDialog.show();
    }

    public boolean isShowing() {
        return alertDialog.isShowing();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * Holds a colour resource id, not a colour value; it is resolved when the dialog shows.
         */
        private int positiveColor = android.R.color.black;
        private int negativeColor = android.R.color.black;
        /**
         * Passed to AlertDialog.Builder.setCancelable; false stops the back key from closing the
         * dialog.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder titleRes(int titleRes) {
            // titleRes and messageRes resolve the string at once with the builder's context and
            // store it like title and message.
            return title(context.getString(titleRes));
        }

        public Builder messageRes(int messageRes) {
            return message(context.getString(messageRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Button texts take only resource ids and are resolved immediately. An unset text stays
         * null.
         */
        public Builder positiveText(int textRes) {
            positiveText = context.getString(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getString(textRes);
            return this;
        }

        public Builder positiveColor(int colorRes) {
            positiveColor = colorRes;
            return this;
        }

        public Builder negativeColor(int colorRes) {
            negativeColor = colorRes;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder callback(DialogListener callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each build makes a new dialog from the current settings, so one builder can produce
         * several dialogs.
         */
        public AppDialog build() {
            return new AppDialog(this);
        }
    }
}
