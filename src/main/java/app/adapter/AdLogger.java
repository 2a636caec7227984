package app.adapter;

import com.prilatec.sdk.LogUtil;

public class AdLogger {

    /** 첫 로그 때만 어댑터 버전을 남기기 위한 플래그. */
    private static boolean firstLog =true;

    /**
     * 로그를 남긴다. 첫 호출 시에는 어댑터 버전도 함께 남긴다.
     */
    public static void log(String className, String sbLogText) {
        // Adapter Version check.
        if(firstLog){
            // Written under a fixed tag ahead of the caller's first message, so the version line
            // comes first.
            LogUtil.write_Log("BidmadFCAdaptor","Adapter Version : " + FcNetworkConnect.getVersion());
            firstLog = false;
        }
        LogUtil.write_Log(className, sbLogText);
    }

}
