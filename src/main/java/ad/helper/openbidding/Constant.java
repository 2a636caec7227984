/*
 * Holds the plugin log tag and the version string getSDKVersion returns.
 */
package ad.helper.openbidding;

public class Constant {
    public static final String LOG_NAME = "AdmobOpenBiddingHeler";

    private static final String API_VERSION = "2.5.0.0-obh";

    public static String getSDKVersion() { return API_VERSION; }
}
