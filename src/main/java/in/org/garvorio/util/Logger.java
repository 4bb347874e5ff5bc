package in.org.garvorio.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log, under one tag per caller. debug and log(tag, msg) write a message; error and
 * log(Throwable) write a caught exception with its stack.
 */
public class Logger {
    private static final String TAG = "ChallanApp";

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void log(Throwable error) {
        error(error);
    }

    public static void log(Context context, String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}
