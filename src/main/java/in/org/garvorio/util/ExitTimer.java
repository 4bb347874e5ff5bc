package in.org.garvorio.util;

import android.os.SystemClock;

/**
 * The back-twice window of the dashboard: start opens it, and isTimeUp is true while it is still
 * open, so a second press within it ends the screen.
 */
public class ExitTimer {
    private static long endsAt = 0;

    public static void start(long millis) {
        endsAt = SystemClock.uptimeMillis() + millis;
    }

    public static boolean isTimeUp() {
        return SystemClock.uptimeMillis() < endsAt;
    }
}
