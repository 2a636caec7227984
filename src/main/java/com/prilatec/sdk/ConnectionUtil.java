/*
 * Performs the SDK's HTTPS calls: a GET that parses a JSON reply, a builder for the serving URL,
 * two status-code-only calls, and a fire-and-forget log upload. send_Log creates an AdidLogApiTask
 * that builds the log body from DeviceInfo, posts it on an RxJava I/O thread and observes the
 * result on the main thread. getJSONFromUrl, makeUrl and both callApi methods catch their
 * exceptions, log them, and return null or an empty string.
 */
package com.prilatec.sdk;

import android.content.Context;

import com.prilatec.sdk.userinfo.DeviceInfo;

import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;


public class ConnectionUtil {

    public ConnectionUtil(){

    }

    /**
     * Returns null on a status other than 200, on a non-HTTPS URL (the cast to HttpsURLConnection
     * fails), or on any read or parse error. The early return still runs the finally block that
     * closes and disconnects.
     */
    public static JSONObject getJSONFromUrl(String callUrl) {
        InputStream is = null;
        JSONObject jsonObject = null;
        HttpsURLConnection connection = null;
        String json;

        try {
            callUrl = callUrl.replace(" ", "+");

            URL url = new URL(callUrl);
            connection = (HttpsURLConnection) url.openConnection();
            // Connecting and reading each wait at most 5 seconds.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            if(connection.getResponseCode() == 200){
                is = connection.getInputStream();
            } else
                return null;

            // The body is decoded as EUC-KR, and its lines are rejoined with newlines before being
            // parsed as one JSON object.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "EUC-KR"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line + "\n");
            }

            json = sb.toString();
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            LogUtil.write_Log("","JSONObject error : "+e.toString());
        }finally {
            try {
                if(is != null) {
                    is.close();
                    is = null;
                }
                if(connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }catch(Exception e) {}
        }
        return jsonObject;
    }
    /**
     * area_idx takes the entry's zone ID, not its areaidx field, and ai carries
     * Common.isGetAdid(), which depends on whether getADID has already run. String.format writes a
     * null argument as the text null.
     */
    public static String makeUrl(AdEntry info, String countryCode){

        String strUrl = "";
        String areaidx = info.getZoneid();
        String adid = info.getAdid();

        LogUtil.write_Log("","Bidmad makeUrl countryCode : "+countryCode);

        try{
            strUrl = String.format("https://compass.adop.cc/serving/ms.php?area_idx=%s&id=%s&ct=%s&ai=%s", areaidx, adid, countryCode, Common.isGetAdid());
        }catch (Exception e){
            LogUtil.write_Log("","Bidmad makeUrl error : "+e.toString());
        }

        return strUrl;
    }

    /**
     * Each call starts a new, independent upload and returns at once; no result reaches the
     * caller.
     */
    public static void send_Log(Context context, String adType, String LogType, AdEntry adInfo) {
        new AdidLogApiTask(context, adType, LogType, adInfo).execute();
    }


    public static class AdidLogApiTask{
        Context mContext;
        String adType;
        String logType;
        AdEntry adInfo;
        DeviceInfo deviceInfo;
        Disposable backgroundTask;

        public AdidLogApiTask(Context context, String adType, String logType, AdEntry adInfo) {

            this.deviceInfo = new DeviceInfo(context);
            this.mContext = context;
            this.adType = adType;
            this.logType = logType;
            this.adInfo = adInfo;
        }

        /**
         * The callable runs on an I/O thread and the response is delivered on the main thread. On
         * success the handler disposes the subscription; an error is only logged.
         */
        protected void execute(){
            backgroundTask = Single.fromCallable(() -> {
                String url = "https://appinfo.adop.cc/app_collect.php";
                JSONObject postData = deviceInfo.getAdidLogData(adType, logType, adInfo);
                return deviceInfo.callApiForPost(url, postData);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        backgroundTask.dispose();
                    }, error -> {
                        LogUtil.write_Log("","AdidLogApiTask subscribe onError : "+error.toString());

                    });
        }
    }

    /**
     * GET that reads only the status code and returns it as text such as "200", or an empty string
     * on any failure. Connect and read timeouts are 3 seconds each.
     */
    public static String callApi(String callUrl){
        String resp = "";
        HttpsURLConnection httpsConn = null;

        try{
            URL url = new URL(callUrl);
            httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setConnectTimeout(3*1000);
            httpsConn.setReadTimeout(3*1000);
            resp = String.valueOf(httpsConn.getResponseCode());

        } catch (Exception e) {
            LogUtil.write_Log("","callApi error : "+e.toString());
        } finally {
            try {
                if (httpsConn != null) {
                    httpsConn.disconnect();
                    httpsConn = null;
                }
            }catch(Exception e){}

        }

        return  resp;
    }

    /**
     * POSTs body as UTF-8 JSON and returns the status code as text, or an empty string if anything
     * throws, including for a null body. The response body is never read: the reader is opened on
     * the input stream for 2xx codes and on the error stream otherwise, then only closed.
     */
    public static String callApi(String callUrl, JSONObject body){
        HttpsURLConnection httpsConn = null;
        String resp = "";
        OutputStream os = null;
        BufferedReader br = null;

        try{
            URL url = new URL(callUrl);
            httpsConn = (HttpsURLConnection) url.openConnection();
            httpsConn.setRequestMethod("POST");
            httpsConn.setRequestProperty("Content-Type", "application/json");
            httpsConn.setRequestProperty("Accept", "application/json");
            httpsConn.setConnectTimeout(3*1000);
            httpsConn.setReadTimeout(3*1000);

            httpsConn.setDoOutput(true);
            os = httpsConn.getOutputStream();
            os.flush();
            os.write( body.toString().getBytes( Charset.forName("UTF-8") ) );

            resp = String.valueOf(httpsConn.getResponseCode());

            if (200 <= Integer.parseInt(resp) && Integer.parseInt(resp) <= 299) {
                br = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
            } else {
                br = new BufferedReader(new InputStreamReader(httpsConn.getErrorStream()));
            }

        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad userinfo callApi error : "+e.toString());
        } finally {
            // Each resource is closed in its own try, so a failure closing one does not skip the
            // others.
            try {
                if(br!=null){
                    br.close();
                }
            }catch (Exception e){
                br=null;
            }

            try {
                if(os!=null){
                    os.close();
                }
            }catch (Exception e){
                os=null;
            }

            try {
                if (httpsConn != null) {
                    httpsConn.disconnect();
                    httpsConn = null;
                }
            }catch(Exception e){}

        }

        return  resp;
    }
}
