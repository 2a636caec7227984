package ad.bidmad.adapter;

/**
 * Holds the adapter version string that is written once to the log by AdLogger.
 */
public class AdapterVersion {
    private static final String ADAPTER_VERSION = "2.5.0.0";

    public static String getVersion() {
        return ADAPTER_VERSION + "-adapter";
    }
}
