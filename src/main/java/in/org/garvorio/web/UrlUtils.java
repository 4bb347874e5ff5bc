/*
 * Builds the app's server addresses and request forms. Each address is the server_url string
 * resource with a fixed path added. Each form starts from the shared device fields: package name,
 * version code and device id. The app-data form then adds the two notification counters, and the
 * challan form adds the vehicle number.
 */
package in.org.garvorio.web;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import in.org.garvorio.ap.andhra.pradesh.R;
import in.org.garvorio.util.AdPrefs;

/**
 * Addresses and form fields of the app's server, whose base address is the server_url setting.
 */
public class UrlUtils {
    private static String baseUrl(Context context) {
        // No separator is inserted between this value and the paths below, so the resource itself
        // must end with one.
        return context.getString(R.string.server_url);
    }

    public static String getAppDataUrl(Context context) {
        return baseUrl(context) + "app_data";
    }

    public static String getChallanUrl(Context context) {
        return baseUrl(context) + "challans";
    }

    /** The app-data request also reports the two notification counters that its reply resets. */
    public static RequestParams getAppDataParams(Context context) {
        RequestParams params = deviceParams(context);
        // A counter that was never stored is sent as 0, so a first launch reports zeros.
        params.put("notification_open", AdPrefs.getPrefInt(context, "notification_open", 0));
        params.put("notification_generate_count", AdPrefs.getPrefInt(context, "notification_generate_count", 0));
        return params;
    }

    private static RequestParams deviceParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", context.getPackageName());
        params.put("version_code", String.valueOf(AdPrefs.getVersionCode(context)));
        params.put("device_id", AdPrefs.getDeviceId(context));
        return params;
    }

    public static RequestParams buildRequestParams(Context context, String vehicleNo) {
        RequestParams params = deviceParams(context);
        params.put("vehicle_no", vehicleNo);
        return params;
    }
}
