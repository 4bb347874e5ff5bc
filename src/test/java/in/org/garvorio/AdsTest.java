/*
 * Tests the ads around the dashboard and lookup screens against the ad views that MyApplication
 * holds. The banner and native views go into adLayout and fl_adplaceholder after a delay, and the
 * banner hides on a timer unless rotation is on. The tests also cover reloads after failures,
 * teardown when the dashboard ends, and interstitials gated by the direct and common counters.
 * later() advances the paused main looper, so each delay below is simulated time.
 */
package in.org.garvorio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.NativeExpressAdView;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.util.AdPrefs;
import in.org.garvorio.util.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    /**
     * The application Robolectric builds here is MyApplication, which keeps the banner and native
     * views the assertions inspect.
     */
    private MyApplication my() {
        return (MyApplication) app;
    }

    private static ViewGroup layout(DashboardActivity dashboard, int id) {
        return dashboard.findViewById(id);
    }

    /**
     * Any destination works, because the tests only check whether and when it is started.
     */
    private Intent target() {
        return new Intent(app, ChallanDataActivity.class);
    }

    @Test
    public void bannerShowsInAdLayoutAndHidesThreeSecondsEachMinuteWithoutRotation() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        ViewGroup banner = layout(dashboard, R.id.adLayout);
        // 1600 ms covers the attach delay. The attached view must be the same object MyApplication
        // holds, not a new one made for this screen.
        later(1600);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertSame(my().bannerAdView, banner.getChildAt(0));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Without rotation, the banner is still visible 61 s later, gone 3 s after that and back 3
        // s later, so it hides about three seconds each minute.
        later(61000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        later(3000);
        assertEquals(View.GONE, banner.getVisibility());
        later(3000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        controller.pause();
        assertTrue(((BaseAdView) my().bannerAdView).isPaused());
        controller.resume();
        assertFalse(((BaseAdView) my().bannerAdView).isPaused());
    }

    @Test
    public void bannerStaysWithRotationAndRetriesUntilLoaded() {
        AdPrefs.put(app, "rotate_data", true);
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        ViewGroup banner = layout(dashboard, R.id.adLayout);
        // While bannerAdLoaded is false nothing is attached. Once it is true, a retry within a
        // further 1500 ms attaches the view.
        my().bannerAdLoaded = false;
        later(1600);
        assertEquals(0, banner.getChildCount());
        my().bannerAdLoaded = true;
        later(1500);
        assertEquals(1, banner.getChildCount());
        // With rotate_data on, 70 s pass the point where the banner would hide, yet it stays
        // visible.
        later(70000);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void failedAdLoadsAreRequestedAgainAfterAMinuteNotAtOnce() {
        my().loadBannerAd(app);
        my().loadNativeAd(app);
        // Each view is expected to be dropped as soon as it reports a failure, and recreated only
        // after 60 s of looper time.
        my().bannerAdView.getAdListener().onAdFailedToLoad(2);
        my().nativeAdView.getAdListener().onAdFailedToLoad(2);
        assertNull(my().bannerAdView);
        assertNull(my().nativeAdView);
        later(60000);
        assertNotNull(my().bannerAdView);
        assertNotNull(my().nativeAdView);
    }

    @Test
    public void lookupClearsAdsAndReturnRebuildsThem() {
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        later(1600);
        assertTrue(layout(dashboard, R.id.fl_adplaceholder).getChildAt(0) instanceof NativeExpressAdView);
        AutoCompleteTextView input = dashboard.findViewById(R.id.editVehicleNo);
        // Submitting a valid number starts the lookup, which detaches both ads. A result for
        // request code 222 must bring both back after the usual delay.
        input.setText("ABC1234");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        later(1000);
        assertEquals(0, layout(dashboard, R.id.adLayout).getChildCount());
        assertEquals(0, layout(dashboard, R.id.fl_adplaceholder).getChildCount());
        dashboard.onActivityResult(222, 0, null);
        later(1600);
        assertEquals(1, layout(dashboard, R.id.adLayout).getChildCount());
        assertEquals(1, layout(dashboard, R.id.fl_adplaceholder).getChildCount());
    }

    @Test
    public void endingDashboardDestroysBothAdViewsAfterSharedInterstitial() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        assertNotNull(my().bannerAdView);
        assertNotNull(my().nativeAdView);
        // finishWithAd runs through posted work, so the activity is finishing only after the
        // looper idles. Destroying it then clears both views on the application.
        dashboard.finishWithAd(dashboard);
        assertFalse(dashboard.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(dashboard.isFinishing());
        controller.destroy();
        assertNull(my().bannerAdView);
        assertNull(my().nativeAdView);
    }

    @Test
    public void sharedInterstitialShowsAtDirectPositionThenOpensScreen() {
        // With direct_position 2, the first call opens the screen at once. The second call holds
        // the screen until the posted interstitial step runs, and that step resets direct_counter
        // to 0.
        AdPrefs.put(app, "direct_position", 2);
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        dashboard.startActivityWithAd(dashboard, target(), 7);
        assertNotNull(next(dashboard));
        dashboard.startActivityWithAd(dashboard, target(), 7);
        assertNull(next(dashboard));
        ShadowLooper.idleMainLooper();
        assertNotNull(next(dashboard));
        assertEquals(0, AdPrefs.getInteger(app, "direct_counter", -1));
    }

    @Test
    public void commonCounterShowsScreenInterstitialBehindPleaseWait() {
        // direct_position 0 takes the direct path out of play. On the second call the screen opens
        // at once behind a ProgressDialog. The dialog closes once the looper idles, which logs the
        // display and resets common_counter.
        AdPrefs.put(app, "direct_position", 0);
        AdPrefs.put(app, "interstitial_position", 2);
        AdPrefs.put(app, "show_progress", true);
        my().initAnalytics();
        DashboardActivity dashboard = start(DashboardActivity.class, null);
        dashboard.startActivityWithAd(dashboard, target(), 7);
        assertNotNull(next(dashboard));
        assertNull(dialog());
        dashboard.startActivityWithAd(dashboard, target(), 7);
        assertNotNull(next(dashboard));
        assertTrue(dialog() instanceof ProgressDialog);
        ShadowLooper.idleMainLooper();
        assertNull(dialog());
        assertTrue(logged("Interstitial Add Displayed"));
        assertEquals(0, AdPrefs.getInteger(app, "common_counter", -1));
    }

    @Test
    public void noAdIsRequestedOrCountedWhenAdsMustNotShow() {
        String today = AdPrefs.formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        // Each pass clears app_prefs and sets one reason for no ads: ads disabled, a five-day wait
        // starting today, premium, or offline. In every case no view is created, the screen still
        // opens at once, and processAd leaves both counters at zero.
        for (String reason : new String[]{"disabled", "days", "premium", "offline"}) {
            app.getSharedPreferences("app_prefs", 0).edit().clear().commit();
            online(!reason.equals("offline"));
            AdPrefs.put(app, PrefKeys.SHOW_ADS, !reason.equals("disabled"));
            AdPrefs.put(app, "is_premium", reason.equals("premium"));
            AdPrefs.put(app, "show_ad_after_days", reason.equals("days") ? 5 : 0);
            AdPrefs.put(app, "last_user_ad_update_date", today);
            AdPrefs.put(app, "direct_position", 1);
            DashboardActivity dashboard = start(DashboardActivity.class, null);
            later(1600);
            assertNull(reason, my().bannerAdView);
            assertNull(reason, my().nativeAdView);
            dashboard.startActivityWithAd(dashboard, target(), 7);
            assertNotNull(reason, next(dashboard));
            dashboard.processAd();
            assertEquals(reason, 0, AdPrefs.getInteger(app, "direct_counter", 0) + AdPrefs.getInteger(app, "common_counter", 0));
        }
    }
}
