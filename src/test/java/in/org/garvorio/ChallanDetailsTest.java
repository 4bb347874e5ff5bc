/*
 * Tests the lookup screen started with a vehicle_no extra. The screen titles the number, records
 * it among recent numbers, and asks ChallanServer for challans. It then shows either the list with
 * fine totals or a no-challan view, and answers server statuses and missing input with dialogs.
 * The last test follows a row into ChallanDataActivity and back.
 */
package in.org.garvorio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.objects.ChallanData;
import com.google.gson.JsonObject;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.util.AdPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallanDetailsTest extends AppTestBase {

    private ChallanDetailsActivity lookup(String number) {
        return start(ChallanDetailsActivity.class, new Intent(app, ChallanDetailsActivity.class).putExtra("vehicle_no", number));
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lookupListsChallansWithTotalAndUnpaidFines() throws Exception {
        ChallanDetailsActivity details = lookup("AP09AB1234");
        // The title is spaced into parts, while the recent-numbers entry stays unspaced.
        assertEquals("AP 09 AB 1234", details.getSupportActionBar().getTitle());
        assertEquals("AP09AB1234", AdPrefs.getPrefString(app, "vehicle_number", ""));
        waitFor(() -> shown(details, R.id.scrLayout));
        assertFalse(shown(details, R.id.imgNoMedia));
        assertEquals(3, ((ListView) details.findViewById(R.id.lvChallanData)).getAdapter().getCount());
        // Amounts carry the rupee sign. The total and unpaid figures differ by 100 for this
        // number's server data.
        assertEquals("\u20b91335", text(details, R.id.tvTotalFine));
        assertEquals("\u20b91235", text(details, R.id.tvRemainedFine));
    }

    @Test
    public void titleSplitsEachNumberForm() throws Exception {
        // A three-letter prefix splits into two parts, a one-letter series still splits into four,
        // and a string that fits no form is left as it is.
        String[][] cases = {{"ABC1234", "ABC 1234"}, {"AP09A1234", "AP 09 A 1234"}, {"AP16CD5678", "AP 16 CD 5678"}, {"AP1", "AP1"}};
        for (String[] c : cases) {
            assertEquals(c[1], lookup(c[0]).getSupportActionBar().getTitle());
        }
    }

    @Test
    public void recentNumbersKeepTenWithoutDuplicates() {
        // The list starts full at ten. A new number goes to the front and AA01A10 drops off. A
        // number already listed leaves the order unchanged and is not moved forward.
        AdPrefs.putPrefString(app, "vehicle_number", "AA01A1,AA01A2,AA01A3,AA01A4,AA01A5,AA01A6,AA01A7,AA01A8,AA01A9,AA01A10");
        lookup("ABC1234");
        assertEquals("ABC1234,AA01A1,AA01A2,AA01A3,AA01A4,AA01A5,AA01A6,AA01A7,AA01A8,AA01A9",
                AdPrefs.getPrefString(app, "vehicle_number", ""));
        lookup("AA01A3");
        assertEquals("ABC1234,AA01A1,AA01A2,AA01A3,AA01A4,AA01A5,AA01A6,AA01A7,AA01A8,AA01A9",
                AdPrefs.getPrefString(app, "vehicle_number", ""));
    }

    @Test
    public void noChallansShowsNoChallanViewAndServerStatusesShowTheirDialogs() throws Exception {
        // This number has no challans on the server, so only the no-challan image shows.
        ChallanDetailsActivity none = lookup("AP16CD5678");
        waitFor(() -> shown(none, R.id.imgNoMedia));
        assertFalse(shown(none, R.id.scrLayout));

        JsonObject settings = settings();
        // Raising min_version_code makes the reply show Update App, whose positive button opens
        // the store.
        settings.addProperty("min_version_code", 100);
        useSettings(settings);
        ChallanDetailsActivity old = lookup("ABC1234");
        waitFor(() -> dialog() != null);
        assertEquals("Update App", title(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(next(old).getDataString().startsWith("market://"));

        // With upgrading added, Server Upgrade is shown. Confirming it leaves the screen open with
        // neither the list nor the no-challan view.
        settings.addProperty("upgrading", true);
        useSettings(settings);
        ChallanDetailsActivity upgrading = lookup("ABC1234");
        waitFor(() -> dialog() != null && "Server Upgrade".equals(title(dialog())));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(upgrading.isFinishing());
        assertFalse(shown(upgrading, R.id.scrLayout) || shown(upgrading, R.id.imgNoMedia));
    }

    @Test
    public void requestWithoutNumberEndsWithResultOk() throws Exception {
        // A number made only of spaces gets an Error reply. RESULT_OK is already set before the
        // dialog, and confirming it finishes the screen.
        ChallanDetailsActivity blank = lookup("      ");
        waitFor(() -> dialog() != null);
        assertEquals("Error", title(dialog()));
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(blank.isFinishing());
    }

    @Test
    public void offlineShowsConnectionAlertAndMissingNumberEndsScreen() {
        online(false);
        ChallanDetailsActivity offline = lookup("ABC1234");
        assertEquals(app.getString(R.string.connection_title), title(dialog()));
        assertFalse(shown(offline, R.id.scrLayout));
        // An empty extra, or none at all, finishes the screen during setup.
        assertTrue(lookup("").isFinishing());
        assertTrue(start(ChallanDetailsActivity.class, new Intent(app, ChallanDetailsActivity.class)).isFinishing());
    }

    @Test
    public void rowOpensChallanDetailAndReturnRebuildsAds() throws Exception {
        start(DashboardActivity.class, null);
        Intent open = new Intent(app, ChallanDetailsActivity.class).putExtra("vehicle_no", "ABC1234").putExtra("notify_open", true);
        ChallanDetailsActivity details = start(ChallanDetailsActivity.class, open);
        // notify_open raises the stored notification_open counter to 1.
        assertEquals(1, AdPrefs.getPrefInt(app, "notification_open", 0));
        waitFor(() -> shown(details, R.id.scrLayout));
        ListView list = details.findViewById(R.id.lvChallanData);
        // The first row passes its ChallanData serialized and its detail as a string, and both
        // carry the same challan number.
        list.performItemClick(null, 0, 0);
        Intent row = next(details);
        assertEquals(ChallanDataActivity.class.getName(), row.getComponent().getClassName());
        assertEquals("APGNT0042", ((ChallanData) row.getSerializableExtra("challanData")).challan_no);
        assertTrue(row.getStringExtra("challanDetail").contains("APGNT0042"));

        ChallanDataActivity challan = start(ChallanDataActivity.class, row);
        assertEquals("Vehicle No: ABC1234", text(challan, R.id.tvVehicleNo));
        assertEquals("Challan No: APGNT0042", text(challan, R.id.tvChallanNo));
        assertEquals("Status: Unpaid", text(challan, R.id.tvStatus));

        // While the detail screen is open, the lookup screen keeps its banner detached. Delivering
        // the row's result reattaches it within 1500 ms.
        later(1500);
        assertEquals(0, ((android.view.ViewGroup) details.findViewById(R.id.adLayout)).getChildCount());
        shadowOf(details).receiveResult(row, Activity.RESULT_OK, null);
        later(1500);
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(R.id.adLayout)).getChildCount());
    }
}
