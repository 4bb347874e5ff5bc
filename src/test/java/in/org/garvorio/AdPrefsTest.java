/*
 * Unit tests for the AdPrefs helpers, run under Robolectric with the application context from
 * AppTestBase. They cover vehicle-number validation, storing lists and typed values, the ad wait
 * counted in days from a saved date, and the two ad counters that trip at configured positions.
 */
package in.org.garvorio;

import in.org.garvorio.util.AdPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdPrefsTest extends AppTestBase {

    @Test
    public void vehicleNumberRulesAcceptOnlyWhatTheLookupCanSplit() {
        // The accepted forms show that spaces, lower case and a one-digit serial are allowed. The
        // rejected forms lack a series letter, have a one-digit district or a five-digit serial,
        // hold punctuation, start with four letters, or have no letters.
        for (String valid : new String[]{"AP 09 AB 1234", "AP09A1234", "ABC1234", "ap09ab1"}) {
            assertTrue(valid, AdPrefs.isValidVehicleNumber(valid));
        }
        for (String invalid : new String[]{"AP091234", "TS 07 1", "AP 9 AB 1234", "AP09AB12345", "AB-09", "ABCD123", "1234567"}) {
            assertFalse(invalid, AdPrefs.isValidVehicleNumber(invalid));
        }
        assertTrue(AdPrefs.hasThreeCharPrefix("ABC1234"));
        assertFalse(AdPrefs.hasThreeCharPrefix("AP09AB1234"));
        assertTrue(AdPrefs.containsDigit("A1"));
        assertFalse(AdPrefs.containsDigit("AB"));
    }

    @Test
    public void savedListsAndValuesKeepTheirTypes() {
        // An empty string must give an empty list rather than one empty item. A list written by
        // listToString must read back equal and in the same order.
        assertTrue(AdPrefs.stringToList("").isEmpty());
        ArrayList<String> numbers = new ArrayList<>(Arrays.asList("AP09AB1234", "ABC1234"));
        assertEquals(numbers, AdPrefs.stringToList(AdPrefs.listToString(numbers)));
        assertEquals(Integer.valueOf(7), AdPrefs.getValue(app, "count", 7));
        AdPrefs.putValue(app, "count", 3);
        AdPrefs.putValue(app, "flag", true);
        AdPrefs.putValue(app, "name", "x");
        assertEquals(3, AdPrefs.getPrefInt(app, "count", 0));
        assertTrue(AdPrefs.getBoolean(app, "flag", false));
        assertEquals("x", AdPrefs.get(app, "name", ""));
    }

    @Test
    public void adsWaitShowAdAfterDaysFromFirstLaunch() {
        long day = 24L * 60 * 60 * 1000;
        // The date is saved at day precision, so a start three days back with a threshold of 3
        // counts as reached, and a threshold of 4 does not.
        AdPrefs.put(app, "last_user_ad_update_date", AdPrefs.formatDate(new Date().getTime() - 3 * day, "dd-MM-yyyy"));
        AdPrefs.put(app, "show_ad_after_days", 3);
        assertTrue(AdPrefs.shouldShowAds(app));
        AdPrefs.put(app, "show_ad_after_days", 4);
        assertFalse(AdPrefs.shouldShowAds(app));
    }

    @Test
    public void countersReachTheirPositionsAndCommonCounterStartsAgain() {
        // At position 2 the direct counter trips on its second increment and a reset clears it.
        // The common counter also trips at 2, but a third increment is expected to leave it
        // unreached, so it starts over.
        AdPrefs.put(app, "direct_position", 2);
        AdPrefs.incrementDirectCounter(app);
        assertFalse(AdPrefs.isDirectCounterReached(app));
        AdPrefs.incrementDirectCounter(app);
        assertTrue(AdPrefs.isDirectCounterReached(app));
        AdPrefs.resetDirectCounter(app);
        assertFalse(AdPrefs.isDirectCounterReached(app));
        AdPrefs.put(app, "interstitial_position", 2);
        AdPrefs.incrementCommonCounter(app);
        assertFalse(AdPrefs.isCommonCounterReached(app));
        AdPrefs.incrementCommonCounter(app);
        assertTrue(AdPrefs.isCommonCounterReached(app));
        AdPrefs.incrementCommonCounter(app);
        assertFalse(AdPrefs.isCommonCounterReached(app));
    }
}
