package in.org.garvorio.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import in.org.garvorio.ap.andhra.pradesh.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The app's one preferences store, with the ad rules, counters and vehicle-number helpers that
 * read it. The several names of a member (putValue/put/putPrefString, isNetworkAvailable/isOnline
 * and so on) all reach the same body.
 */
public class AdPrefs {
    private static final String PREFS_NAME = "app_prefs";
    private static final String DIRECT_COUNTER = "direct_counter";
    private static final String COMMON_COUNTER = "common_counter";
    private static final String DATE_PATTERN = "dd-MM-yyyy";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean, an Integer or a String; any other value is stored as its string.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Returns the stored value in the type of the default, or the default when the key is unset.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(Context context, String key, T defaultValue) {
        SharedPreferences preferences = prefs(context);
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultValue));
        }
        return (T) preferences.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        putValue(context, key, value);
    }

    public static <T> T get(Context context, String key, T defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        putValue(context, key, value);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        putValue(context, key, value);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The manifest's versionCode, or 0 when the package info cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Logger.error(e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Logger.error(e);
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * The server's disabled_ad sets this through SplashActivity; ads are on until it says otherwise.
     */
    public static boolean isAdsEnabled(Context context) {
        return getBoolean(context, PrefKeys.SHOW_ADS, true);
    }

    /**
     * Ads show only while they are enabled, for a user who is not premium, online, and once the
     * waiting period has passed.
     */
    public static boolean shouldShowAds(Context context) {
        return isAdsEnabled(context) && !isPremium(context) && isNetworkAvailable(context) && isInterstitialAllowed(context);
    }

    /**
     * Whether the whole screen is taken as the ad; nothing in this app turns it on.
     */
    public static boolean isFullActivityAd(Context context) {
        return getBoolean(context, "full_activity_ad", false);
    }

    public static boolean hasAdNetwork(Context context) {
        return getBoolean(context, "has_ad_network", true);
    }

    /**
     * Only a purchase could set this, and this app sells nothing, so it stays false.
     */
    public static boolean isPremium(Context context) {
        return getBoolean(context, "is_premium", false);
    }

    /**
     * Whether show_ad_after_days whole days have passed since the first launch, which
     * SplashActivity saves as last_user_ad_update_date.
     */
    public static boolean isInterstitialAllowed(Context context) {
        int days = getInteger(context, "show_ad_after_days", 0);
        if (days <= 0) {
            return true;
        }
        try {
            Date since = new SimpleDateFormat(DATE_PATTERN, Locale.US)
                    .parse(getValue(context, "last_user_ad_update_date", ""));
            Date today = new SimpleDateFormat(DATE_PATTERN, Locale.US)
                    .parse(formatDate(System.currentTimeMillis(), DATE_PATTERN));
            return (today.getTime() - since.getTime()) / (24L * 60 * 60 * 1000) >= days;
        } catch (Exception e) {
            Logger.error(e);
            return true;
        }
    }

    public static void incrementDirectCounter(Context context) {
        putValue(context, DIRECT_COUNTER, getInteger(context, DIRECT_COUNTER, 0) + 1);
    }

    public static boolean isDirectCounterReached(Context context) {
        return getInteger(context, DIRECT_COUNTER, 0) >= getInteger(context, "direct_position", 5);
    }

    public static void resetDirectCounter(Context context) {
        putValue(context, DIRECT_COUNTER, 0);
    }

    public static void incrementCommonCounter(Context context) {
        putValue(context, COMMON_COUNTER, getInteger(context, COMMON_COUNTER, 0) + 1);
    }

    /**
     * Reaching interstitial_position starts the count again, as no caller resets it.
     */
    public static boolean isCommonCounterReached(Context context) {
        if (getInteger(context, COMMON_COUNTER, 0) >= getInteger(context, "interstitial_position", 3)) {
            putValue(context, COMMON_COUNTER, 0);
            return true;
        }
        return false;
    }

    /**
     * Takes the trimmed input with its inner spaces. Without them it must be three letters and a
     * number ("ABC1234") or a state code, a two-digit district, one or two series letters and a
     * number ("AP09AB1234", "AP09A1234"): the forms ChallanDetailsActivity splits for its title.
     */
    public static boolean isValidVehicleNumber(String vehicleNo) {
        String number = vehicleNo.replace(" ", "");
        return number.matches("[A-Za-z]{3}\\d{1,4}") || number.matches("[A-Za-z]{2}\\d{2}[A-Za-z]{1,2}\\d{1,4}");
    }

    public static boolean hasThreeCharPrefix(String vehicleNo) {
        return vehicleNo.length() > 3 && vehicleNo.substring(0, 3).matches("[A-Za-z]{3}");
    }

    public static boolean containsDigit(String text) {
        return text.matches(".*\\d.*");
    }

    /**
     * Splits the saved comma-separated list; an empty string is an empty list.
     */
    public static ArrayList<String> stringToList(String text) {
        ArrayList<String> list = new ArrayList<>();
        if (text != null && text.length() > 0) {
            list.addAll(Arrays.asList(text.split(",")));
        }
        return list;
    }

    public static String listToString(ArrayList<String> list) {
        return String.join(",", list);
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create(getTypeface(context), Typeface.BOLD);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The activity wrapped in the app's theme, for dialogs.
     */
    public static Context getDialogContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }
}
