/*
 * Supplies the fixed adapter version that AdLogger writes on its first log call.
 */
package app.adapter;

public class FcNetworkConnect {
    private static final String VERSION = "2.5.0.0-adapter";
    public static String getVersion(){
        return VERSION;
    }
}
