/*
 * Forwards each message to LogUtil, and before the first message in the process also writes one
 * adapter version line.
 */
package ad.bidmad.adapter;

import com.prilatec.sdk.LogUtil;

public class AdLogger {

    private static boolean isVersionChecked = true;

    public static void log(String uuid, String message) {
        if(isVersionChecked) {
            LogUtil.write_Log("BidmadFNCAdaptor", "Adapter Version : " + AdapterVersion.getVersion());
            isVersionChecked = false;
        }
        LogUtil.write_Log(uuid, message);
    }
}
