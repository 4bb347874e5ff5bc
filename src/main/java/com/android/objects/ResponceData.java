package com.android.objects;

/**
 * The app-data reply of the app's server, as SplashActivity and DashboardActivity read it.
 */
public class ResponceData {
    public int statuscode;
    public int disabled_ad;
    public MetaValues meta_values;

    public static class MetaValues {
        public int rotate_data;
        public int show_progress;
        public String interstitial_position;
        public String direct_position;
        public String rotate_position;
        public String show_ad_after_days;
        public int update_app;
        public int current_version_code;
        public String update_url;
    }
}
