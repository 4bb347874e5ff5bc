package in.org.garvorio.util;

import android.app.Activity;

/**
 * Logs an uncaught exception with the screen it was installed from, then hands it on to the
 * handler that was the default before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;
    private final String screen;

    public CrashHandler(Activity activity) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        screen = activity.getClass().getSimpleName();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger.error(new RuntimeException("Uncaught in " + thread.getName() + " from " + screen, error));
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
