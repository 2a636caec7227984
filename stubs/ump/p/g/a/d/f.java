// Stand-in for Google UMP, shrunk names: UserMessagingPlatform (a = getConsentInformation, b = loadConsentForm).
package p.g.a.d;

import android.content.Context;

public class f {
    public interface b {
        void onConsentFormLoadSuccess(p.g.a.d.b consentForm);
    }

    public interface a_2 {
        void onConsentFormLoadFailure(e formError);
    }

    public static c a(Context context) {
        return new c(context);
    }

    /** Loads the form once an info update has made one available. */
    public static void b(Context context, b success, a_2 failure) {
        c info = new c(context);
        if (info.getConsentStatus() == c.UNKNOWN) {
            p.g.a.d.b.post(() -> failure.onConsentFormLoadFailure(new e(2, "No consent information: request an update first.")));
            return;
        }
        p.g.a.d.b form = new p.g.a.d.b(info);
        p.g.a.d.b.post(() -> success.onConsentFormLoadSuccess(form));
    }
}
