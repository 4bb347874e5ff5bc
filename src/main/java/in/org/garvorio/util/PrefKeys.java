package in.org.garvorio.util;

/**
 * Preference keys shared by several screens.
 */
public class PrefKeys {
    public static final String UPDATE_REQUIRED = "update_required";
    public static final String SHOW_ADS = "show_ads";
}
