// Stand-in for Google UMP, shrunk names: ConsentForm (a_2 = OnConsentFormDismissedListener).
package p.g.a.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The form the user answers: showing it records the user's consent and closes it. */
public class b {
    public interface a_2 {
        void onConsentFormDismissed(e formError);
    }

    private final c info;
    private boolean shown = false;

    b(c info) {
        this.info = info;
    }

    public void show(Activity activity, a_2 listener) {
        if (shown) {
            post(() -> listener.onConsentFormDismissed(new e(3, "The consent form was already shown.")));
            return;
        }
        shown = true;
        info.setStatus(c.OBTAINED);
        post(() -> listener.onConsentFormDismissed(null));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
