/*
 * Routes every helper log line unchanged to LogUtil.write_Log; callers pass the tag themselves,
 * which in this code is always Constant.LOG_NAME.
 */
package ad.helper.openbidding;

import com.prilatec.sdk.LogUtil;

/** The open-bidding helper's log, written through the SDK's log under the helper's tag. */
public class OBHLog {
    public static void write(String tag, String msg) {
        LogUtil.write_Log(tag, msg);
    }
}
