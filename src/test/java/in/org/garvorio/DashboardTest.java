/*
 * Tests DashboardActivity through its controls. These are the vehicle-number field with recent
 * suggestions and a delayed single lookup launch, validation toasts, and offline alerts. They also
 * include the rate prompt driven by rateus_count, the rate, share, feedback and website links, and
 * pressing back twice to exit.
 */
package in.org.garvorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.util.AdPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends AppTestBase {

    private DashboardActivity dashboard() {
        return start(DashboardActivity.class, null);
    }

    /**
     * Firing the editor action directly counts as a submit, as a keyboard action would.
     */
    private static void search(DashboardActivity dashboard, String number, int action) {
        AutoCompleteTextView input = dashboard.findViewById(R.id.editVehicleNo);
        input.setText(number);
        input.onEditorAction(action);
    }

    @Test
    public void validNumberOpensChallanLookupOnceAfterOneSecond() {
        DashboardActivity dashboard = dashboard();
        // Spaces around and inside the number are removed. Two submits 500 ms apart start one
        // lookup, 1000 ms after the second, so each submit restarts the wait rather than queueing
        // another launch.
        search(dashboard, " AP 09 AB 1234 ", EditorInfo.IME_ACTION_DONE);
        later(500);
        search(dashboard, " AP 09 AB 1234 ", EditorInfo.IME_ACTION_GO);
        later(999);
        assertNull(next(dashboard));
        later(1);
        Intent lookup = next(dashboard);
        assertEquals(ChallanDetailsActivity.class.getName(), lookup.getComponent().getClassName());
        assertEquals("AP09AB1234", lookup.getStringExtra("vehicle_no"));
        later(2000);
        assertNull(next(dashboard));
    }

    @Test
    public void invalidNumberShowsToastAndOfflineSearchShowsConnectionAlert() {
        DashboardActivity dashboard = dashboard();
        // Empty, blank, one-digit-district and too-short input each toast, even with
        // IME_ACTION_NEXT, and nothing is started.
        for (String number : new String[]{"", "   ", "AP 9 AB 1234", "AP09"}) {
            search(dashboard, number, EditorInfo.IME_ACTION_NEXT);
            assertEquals(app.getString(R.string.enter_valid_vehicle_no), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        later(1000);
        assertNull(next(dashboard));
        online(false);
        // Offline, a valid number shows the connection alert instead of starting the lookup.
        search(dashboard, "ABC1234", EditorInfo.IME_ACTION_DONE);
        later(1000);
        assertNull(next(dashboard));
        assertNotNull(dialog());
        assertEquals(app.getString(R.string.connection_title), title(dialog()));
    }

    @Test
    public void recentNumbersAreSuggestedAndReadAgainAfterALookup() {
        // Suggestions come from the comma-separated vehicle_number preference in stored order and
        // appear after one character. A result for request code 222 reads the list again.
        AdPrefs.put(app, "vehicle_number", "AP09AB1234,ABC1234");
        DashboardActivity dashboard = dashboard();
        AutoCompleteTextView input = dashboard.findViewById(R.id.editVehicleNo);
        ListAdapter suggestions = input.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("AP09AB1234", suggestions.getItem(0));
        assertEquals(1, input.getThreshold());
        AdPrefs.put(app, "vehicle_number", "AP09A1234,AP09AB1234,ABC1234");
        dashboard.onActivityResult(222, 0, null);
        assertEquals(3, input.getAdapter().getCount());
    }

    @Test
    public void ratePromptAfterFiveLaunchesMarksRatedAndOpensStore() {
        // A count of 5 makes the prompt due at 3 s, not 2.8 s. Rating stores -1, which stops later
        // prompts, and opens this package's store page.
        AdPrefs.put(app, "rateus_count", 5);
        DashboardActivity dashboard = dashboard();
        later(2800);
        assertNull(dialog());
        later(200);
        assertEquals("Rate " + app.getString(R.string.app_name), title(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, AdPrefs.getInteger(app, "rateus_count", 0));
        assertEquals("market://details?id=" + app.getPackageName(), next(dashboard).getDataString());
    }

    @Test
    public void ratePromptShowsOnlyOnlineFromFiveAndRemindLaterRestartsCount() {
        // Each row gives a count, an online flag and whether a prompt is expected. Counts of 4 and
        // -1 stay silent, 5 offline stays silent, and 9 online prompts. Remind later resets the
        // count to 0.
        int[][] cases = {{4, 1, 0}, {-1, 1, 0}, {5, 0, 0}, {9, 1, 1}};
        for (int[] c : cases) {
            online(c[1] == 1);
            AdPrefs.put(app, "rateus_count", c[0]);
            ShadowDialog.reset();
            dashboard();
            later(3000);
            assertEquals("count " + c[0], c[2] == 1, dialog() != null);
        }
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, AdPrefs.getInteger(app, "rateus_count", -1));
    }

    @Test
    public void rateShareAndFeedbackLinksHandOffToOtherApps() {
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.txtRateUs).performClick();
        assertEquals(-1, AdPrefs.getInteger(app, "rateus_count", 0));
        assertEquals("market://details?id=" + app.getPackageName(), next(dashboard).getDataString());

        dashboard.findViewById(R.id.txtShareApp).performClick();
        Intent chooser = next(dashboard);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent sits inside a chooser, and its text names the package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        dashboard.findViewById(R.id.txtFeedBack).performClick();
        Intent mail = next(dashboard);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With no matching mail app installed, the feedback intent names no component and is left
        // for the system to resolve.
        assertNull(mail.getComponent());
    }

    @Test
    public void feedbackPrefersGmailAndOfflineLinksShowConnectionAlert() {
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Registering an activity for a text/plain send under the package the feedback link looks
        // for makes the intent target that package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, gmail);
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.txtFeedBack).performClick();
        assertEquals("com.google.android.gm", next(dashboard).getComponent().getPackageName());

        online(false);
        // Offline, each link only shows the connection alert. Resetting the dialog shadow lets
        // each alert be checked on its own.
        for (int id : new int[]{R.id.txtRateUs, R.id.txtShareApp, R.id.txtFeedBack}) {
            ShadowDialog.reset();
            dashboard.findViewById(id).performClick();
            assertNull(next(dashboard));
            assertEquals(app.getString(R.string.connection_title), title(dialog()));
        }
    }

    @Test
    public void companyAndCopyrightLinksOpenTheirWebsites() {
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.txt_company).performClick();
        assertEquals(app.getString(R.string.support_website), next(dashboard).getDataString());
        dashboard.findViewById(R.id.txt_copy_right_company).performClick();
        assertEquals(app.getString(R.string.copyrighnt_website), next(dashboard).getDataString());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        DashboardActivity dashboard = dashboard();
        // After 3000 ms the window has passed, so the second press only toasts again. The third
        // press, 2999 ms later, falls inside the new window and finishes the activity.
        dashboard.onBackPressed();
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        later(3000);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        assertEquals(app.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        later(2999);
        dashboard.onBackPressed();
        later(0);
        assertTrue(dashboard.isFinishing());
    }
}
