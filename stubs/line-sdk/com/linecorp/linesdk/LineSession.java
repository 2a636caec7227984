// Stand-in for LINE SDK for Android: the session kept after a login result, per channel.
package com.linecorp.linesdk;

import java.util.HashMap;
import java.util.Map;

public final class LineSession {
    /**
     * In memory only, per process; the LINE SDK keeps the token in the app's storage.
     */
    private static final Map<String, Object[]> SESSIONS = new HashMap<>();

    private LineSession() {}

    public static synchronized void save(String channelId, LineCredential credential, LineProfile profile) {
        SESSIONS.put(channelId, new Object[] {credential, profile});
    }

    public static synchronized LineCredential credential(String channelId) {
        Object[] s = SESSIONS.get(channelId);
        return s == null ? null : (LineCredential) s[0];
    }

    public static synchronized LineProfile profile(String channelId) {
        Object[] s = SESSIONS.get(channelId);
        return s == null ? null : (LineProfile) s[1];
    }

    public static synchronized void clear(String channelId) {
        SESSIONS.remove(channelId);
    }
}
