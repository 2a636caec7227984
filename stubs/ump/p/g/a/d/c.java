// Stand-in for Google UMP, shrunk names: ConsentInformation (b = success listener, a_2 = failure listener).
package p.g.a.d;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Consent status kept in the app's preferences. Raw codes as the callers read them:
 * 0 unknown, 1 required, 2 not required, 3 obtained.
 */
public class c {
    public static final int UNKNOWN = 0;
    public static final int REQUIRED = 1;
    public static final int NOT_REQUIRED = 2;
    public static final int OBTAINED = 3;

    public interface b {
        void onConsentInfoUpdateSuccess();
    }

    public interface a_2 {
        void onConsentInfoUpdateFailure(e formError);
    }

    private final SharedPreferences prefs;
    private boolean formAvailable = false;

    c(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public int getConsentStatus() {
        return prefs.getInt("status", UNKNOWN);
    }

    void setStatus(int status) {
        prefs.edit().putInt("status", status).apply();
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    /** Works out whether consent is needed: in the EEA (debug geography 1) until obtained, elsewhere not. */
    public void requestConsentInfoUpdate(Activity activity, d params, b success, a_2 failure) {
        if (activity == null || params == null) {
            p.g.a.d.b.post(() -> failure.onConsentInfoUpdateFailure(new e(1, "Invalid consent request.")));
            return;
        }
        int status = getConsentStatus();
        // The debug geography counts here on every device, and testDeviceIds is never read. Real
        // UMP applies debug settings only on the listed test devices.
        boolean eea = params.debugSettings != null && params.debugSettings.geography == 1;
        if (status != OBTAINED) {
            setStatus(eea ? REQUIRED : NOT_REQUIRED);
        }
        formAvailable = true;
        p.g.a.d.b.post(success::onConsentInfoUpdateSuccess);
    }

    public void reset() {
        prefs.edit().clear().apply();
        formAvailable = false;
    }
}
