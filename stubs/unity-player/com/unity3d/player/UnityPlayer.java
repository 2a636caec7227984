// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): messages to engine objects.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> sent = new ArrayList<>();

    /** Delivers a message to a method of a named engine object; the stand-in engine keeps them in order. */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[]{gameObject, method, message});
    }

    /** The messages the engine has received, oldest first: {object, method, message}. */
    public static synchronized List<String[]> getSentMessages() {
        return new ArrayList<>(sent);
    }
}
