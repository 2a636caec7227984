// Stand-in for Google reCAPTCHA for Android: keeps the open handles and issues one token per
// execute call on an open handle.
package com.google.android.gms.recaptcha;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RecaptchaClient {
    private final Set<RecaptchaHandle> open = new HashSet<>();

    public synchronized Task<RecaptchaHandle> init(String siteKey) {
        if (siteKey == null || siteKey.trim().isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("site key is blank"));
        }
        RecaptchaHandle handle = new RecaptchaHandle(siteKey);
        open.add(handle);
        return Tasks.forResult(handle);
    }

    public synchronized Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        if (!open.contains(handle)) {
            return Tasks.forException(new IllegalStateException("handle is closed"));
        }
        String token = handle.getSiteKey() + "." + action.getActionType().getName() + "." + UUID.randomUUID();
        return Tasks.forResult(new RecaptchaResultData(token));
    }

    public synchronized Task<Boolean> close(RecaptchaHandle handle) {
        return Tasks.forResult(open.remove(handle));
    }
}
