/*
 * Passes the helper's common SDK calls straight through to Common and keeps no state of its own.
 * Callers in the open-bidding package get initialisation, debug switching and the test device id
 * without importing the SDK class.
 */
package ad.helper.openbidding;

import android.app.Activity;

import com.prilatec.sdk.Common;

/** The open-bidding helper's entry to the SDK's common settings (Common). */
public class BidmadCommon {
    public static void initializeSdk(Activity activity) {
        Common.initializeSdk(activity);
    }

    public static void setDebugging(boolean debug) {
        Common.setDebugging(debug);
    }

    public static void setGgTestDeviceid(String testDeviceId) {
        Common.setGgTestDeviceid(testDeviceId);
    }
}
