/*
 * Tests the launch path. SplashActivity sends the app-data form to ChallanServer and stores the
 * reply's ad and update settings in preferences. It opens DashboardActivity three seconds later,
 * where an update broadcast may show a dialog. The tests also cover the offline path through
 * wireless settings, defaults for empty reply values, and the crash handler and analytics logging
 * set up at launch.
 */
package in.org.garvorio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonObject;

import in.org.garvorio.analytics.Analytics;
import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.stub.ChallanServer;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.CrashHandler;
import in.org.garvorio.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    private SplashActivity splash() {
        // notify_open makes the launch count as an open from a notification.
        return start(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("notify_open", true));
    }

    @Test
    public void launchAppliesServerSettingsAndOpensDashboardAfterThreeSeconds() throws Exception {
        JsonObject settings = settings();
        // disabled_ad 1 is expected to switch SHOW_ADS off. Numeric strings such as the direct
        // position are stored as integers.
        settings.getAsJsonObject("app_data").addProperty("disabled_ad", 1);
        meta(settings).addProperty("rotate_data", 1);
        meta(settings).addProperty("show_progress", 1);
        meta(settings).addProperty("direct_position", "7");
        meta(settings).addProperty("show_ad_after_days", "2");
        useSettings(settings);
        SplashActivity splash = splash();
        waitFor(this::replied);
        // The form sent this launch's notification_open of 1 and a zero generate count. After the
        // reply is applied, the stored open count is back to 0.
        assertEquals("1", ChallanServer.appDataForm.get("notification_open"));
        assertEquals("0", ChallanServer.appDataForm.get("notification_generate_count"));
        assertEquals(0, AdPrefs.getInteger(app, "notification_open", -1));
        assertFalse(AdPrefs.getBoolean(app, PrefKeys.SHOW_ADS, true));
        assertFalse(AdPrefs.getBoolean(app, "rotate_data", true));
        assertTrue(AdPrefs.getBoolean(app, "show_progress", false));
        assertEquals(7, AdPrefs.getInteger(app, "direct_position", 0));
        assertEquals(2, AdPrefs.getInteger(app, "show_ad_after_days", 0));
        assertEquals(1, AdPrefs.getInteger(app, "rateus_count", 0));
        assertTrue(AdPrefs.getValue(app, "User_Agent", "").endsWith("(10;1.0)"));
        assertTrue(logged("screenview") && logged("SplashActivity"));
        // The dashboard intent is absent at 2.9 s and present at 3.0 s.
        later(2900);
        assertNull(next(splash));
        later(100);
        assertEquals(DashboardActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void emptyOrDefaultReplyValuesFallBackToDefaults() throws Exception {
        JsonObject settings = settings();
        // Empty strings must fall back to 3, 5, 3 and 0. The reply overwrites the stored SHOW_ADS
        // false, but the rateus_count of -1 survives, so an earlier rating is kept.
        for (String key : new String[]{"interstitial_position", "direct_position", "rotate_position", "show_ad_after_days"}) {
            meta(settings).addProperty(key, "");
        }
        useSettings(settings);
        AdPrefs.put(app, PrefKeys.SHOW_ADS, false);
        AdPrefs.put(app, "rateus_count", -1);
        start(SplashActivity.class, new Intent(app, SplashActivity.class));
        waitFor(this::replied);
        assertEquals("0", ChallanServer.appDataForm.get("notification_open"));
        assertTrue(AdPrefs.getBoolean(app, PrefKeys.SHOW_ADS, false));
        assertTrue(AdPrefs.getBoolean(app, "rotate_data", false));
        assertFalse(AdPrefs.getBoolean(app, "show_progress", true));
        assertEquals(3, AdPrefs.getInteger(app, "interstitial_position", 0));
        assertEquals(5, AdPrefs.getInteger(app, "direct_position", 0));
        assertEquals(3, AdPrefs.getInteger(app, "rotate_position", 0));
        assertEquals(0, AdPrefs.getInteger(app, "show_ad_after_days", -1));
        assertEquals(-1, AdPrefs.getInteger(app, "rateus_count", 0));
    }

    @Test
    public void offlineSplashOffersSettingsAndRetriesOnReturn() throws Exception {
        online(false);
        // Offline, the open is still counted and direct_position returns to its default 5.
        // interstitial_position is left as stored, and the settings dialog is offered.
        AdPrefs.put(app, "direct_position", 0);
        AdPrefs.put(app, "interstitial_position", 9);
        SplashActivity splash = splash();
        assertEquals(1, AdPrefs.getInteger(app, "notification_open", 0));
        assertEquals(5, AdPrefs.getInteger(app, "direct_position", 0));
        assertEquals(9, AdPrefs.getInteger(app, "interstitial_position", 0));
        Dialog dialog = dialog();
        assertNotNull(dialog);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Wireless settings is opened for a result with request code 111. next(splash) consumes
        // that started intent, so the later check sees only the dashboard.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
        assertEquals(111, settings.requestCode);
        next(splash);
        online(true);
        // Returning while online retries the launch. The dashboard opens after one second and the
        // reply still arrives.
        shadowOf(splash).receiveResult(settings.intent, 0, null);
        later(999);
        assertNull(next(splash));
        later(1);
        assertEquals(DashboardActivity.class.getName(), next(splash).getComponent().getClassName());
        waitFor(this::replied);
    }

    /**
     * The reply announces version 11 with the given update mode and address. The helper follows
     * the splash into the dashboard and gives the broadcast dialog a second to appear.
     */
    private DashboardActivity dashboardAfterUpdateBroadcast(int updateApp, String url) throws Exception {
        JsonObject settings = settings();
        meta(settings).addProperty("update_app", updateApp);
        meta(settings).addProperty("current_version_code", 11);
        meta(settings).addProperty("update_url", url);
        useSettings(settings);
        SplashActivity splash = splash();
        waitFor(this::replied);
        later(3000);
        DashboardActivity dashboard = start(DashboardActivity.class, next(splash));
        later(1000);
        return dashboard;
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensTheUpdateUrl() throws Exception {
        // Mode 1 with an address opens that address and keeps the dashboard open.
        DashboardActivity dashboard = dashboardAfterUpdateBroadcast(1, "https://example.com/new");
        Dialog dialog = dialog();
        assertTrue(logged("UPDATE_ACTION"));
        assertNotNull(dialog);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.com/new", next(dashboard).getDataString());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void forcedUpdateWithoutUrlOpensStoreAndClosesDashboard() throws Exception {
        // Mode 2 with an empty address falls back to this package's store page. Both accepting and
        // declining finish the dashboard.
        DashboardActivity dashboard = dashboardAfterUpdateBroadcast(2, "");
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(next(dashboard).getDataString().startsWith("market://details?id=" + app.getPackageName()));
        assertTrue(dashboard.isFinishing());

        DashboardActivity declined = dashboardAfterUpdateBroadcast(2, "");
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void sameVersionOrRequiredUpdateStatusShowsNoDialog() throws Exception {
        JsonObject settings = settings();
        // The reply's version equals the app's own, so update_app 1 shows no dialog.
        meta(settings).addProperty("current_version_code", 10);
        meta(settings).addProperty("update_app", 1);
        useSettings(settings);
        SplashActivity splash = splash();
        waitFor(this::replied);
        later(3000);
        start(DashboardActivity.class, next(splash));
        later(1000);
        assertNull(dialog());

        // statuscode 3 sets UPDATE_REQUIRED, and the dashboard then logs the update action without
        // a dialog. The form echoes the stored count of 5, and replied() still works because the
        // reply resets it to 0.
        settings.getAsJsonObject("app_data").addProperty("statuscode", 3);
        useSettings(settings);
        AdPrefs.put(app, "notification_generate_count", 5);
        splash = splash();
        waitFor(this::replied);
        assertEquals("5", ChallanServer.appDataForm.get("notification_generate_count"));
        assertTrue(AdPrefs.getBoolean(app, PrefKeys.UPDATE_REQUIRED, false));
        later(3000);
        start(DashboardActivity.class, next(splash));
        later(1000);
        assertTrue(logged("UpdateAppData UPDATE_ACTION"));
        assertNull(dialog());
    }

    @Test
    public void crashHandlerPassesExceptionsOnAndAnalyticsReachesTheTracker() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] passed = new Throwable[1];
        // A recording handler is installed as the previous default. The CrashHandler set at launch
        // must log and then pass the same exception on to it, and finally puts the real default
        // back.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> passed[0] = error);
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            SplashActivity splash = controller.get();
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            RuntimeException crash = new RuntimeException("boom");
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passed[0]);
            assertTrue(logged("Uncaught in"));

            // track logs category, action and label in order. sendEvent is expected to swap them:
            // its label becomes the category, a suffix is added to the action, and the label is
            // left empty. Destroying the activity logs a dispatch.
            Analytics.track(splash, "Google Play Store", "Dashboard", "Rate Now");
            assertTrue(logged("category=Google Play Store, action=Dashboard, label=Rate Now"));
            Analytics.sendEvent(splash, "Google Play Store", "Admob Ad", "Banner Add Displayed");
            assertTrue(logged("category=Banner Add Displayed, action=Admob Ad::Google Play Service Not Available, label="));
            controller.destroy();
            assertTrue(logged("dispatch"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
