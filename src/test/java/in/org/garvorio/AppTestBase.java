/*
 * Shared setup for the Robolectric tests. Before each test it starts ChallanServer, takes the
 * application context, and resets statics that would otherwise carry over between tests in the
 * same JVM. After each test it points the server back at the default settings file. The helpers
 * rewrite server settings, switch connectivity, drive the paused main looper, and read dialogs,
 * started intents and logs.
 */
package in.org.garvorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import in.org.garvorio.stub.ChallanServer;
import in.org.garvorio.util.AdPrefs;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in, and resets what the app keeps in statics between tests. */
public abstract class AppTestBase {
    protected Context app;

    @Before
    public void startServer() throws Exception {
        ChallanServer.start();
        app = RuntimeEnvironment.getApplication();
        // Static fields outlive each test's application, so the cached interstitial, the
        // LocalBroadcastManager singleton and ExitTimer.endsAt are reset here. Otherwise an
        // earlier test's receiver or exit time could leak in.
        setStatic(BaseAdActivity.class, "sharedInterstitialAd", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        setStatic(in.org.garvorio.util.ExitTimer.class, "endsAt", 0L);
    }

    @After
    public void defaultSettings() {
        // useSettings only swaps this path, so it must be restored here, or a changed file would
        // reach later tests.
        ChallanServer.settings = Paths.get("stubs/server/data/settings.json");
    }

    /**
     * A renamed field fails here with NoSuchFieldException before any test body runs.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The stand-in's settings file, parsed, for a test to change and hand to useSettings. */
    protected static JsonObject settings() throws Exception {
        return new Gson().fromJson(Files.readString(Paths.get("stubs/server/data/settings.json")), JsonObject.class);
    }

    protected static JsonObject meta(JsonObject settings) {
        return settings.getAsJsonObject("app_data").getAsJsonObject("meta_values");
    }

    /**
     * Each call writes a new temporary file, so the default settings file is never changed.
     */
    protected static void useSettings(JsonObject settings) throws Exception {
        Path file = Files.createTempFile("settings", ".json");
        Files.writeString(file, settings.toString());
        ChallanServer.settings = file;
    }

    protected void online(boolean online) {
        // The connectivity checks see a null active network as offline. Online is a connected
        // Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** True once the splash has applied an app-data reply. */
    protected boolean replied() {
        // The default -1 is returned until a value is stored, and a reply resets the count to 0.
        // So a test that stores 0 itself would see this turn true early.
        return AdPrefs.getValue(app, "notification_generate_count", -1) == 0;
    }

    protected static String title(Dialog dialog) {
        return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
    }

    protected static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Whether the log holds a line with this text, from the analytics stand-in for example. */
    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    /** Runs the main looper until the condition holds, letting server replies arrive. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 250 rounds of 20 ms, about five seconds, idling the looper each round so callbacks
        // from the server's threads are delivered. It fails with an assertion if time runs out.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed reads as null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
