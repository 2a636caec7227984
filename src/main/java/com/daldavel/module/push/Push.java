/*
 * Every method forwards to the shared PushImpl.INSTANCE, so a Push object holds no state of its
 * own. Its work is converting types at the border: getters turn a stored 1 into true, setAgree
 * turns 1 into true and anything else into false, and registerLocalpush builds a LocalPush out of
 * a Bundle.
 */
package com.daldavel.module.push;

import android.app.Activity;
import android.os.Bundle;

import com.galvivo.push.PushImpl;

/**
 * The legacy push library, a thin layer over PushImpl: flags are the same stored values, and
 * 1/0 ints stand for true/false where the legacy API used them.
 */
public class Push {
	private static Push instance = null;

	private Push() {
	}

	/**
	 * Lazily creates the single Push; the activity argument is never read, so any activity, or
	 * null, gives the same object.
	 */
	public static synchronized Push getInstance(Activity activity) {
		if (instance == null) {
			instance = new Push();
		}
		return instance;
	}

	public void setExtendsSenderIDs(String[] senderIds) {
		PushImpl.INSTANCE.setSenderIDs(senderIds);
	}

	public void registerCallbackHandler(PushImpl.PushCallback callback) {
		PushImpl.INSTANCE.setC2SPushCallback(callback);
	}

	public int getPush() {
		return PushImpl.INSTANCE.getPush();
	}

	public void setPush(int status) {
		PushImpl.INSTANCE.setPush(status);
	}

	public boolean getOperationRemotePushOnRunning() {
		// Only a stored value of exactly 1 reads as true; 0, 2 or -1 all give false.
		return PushImpl.INSTANCE.getOperationRemotePushOnRunning() == 1;
	}

	public void setOperationRemotePushOnRunning(boolean isOn) {
		PushImpl.INSTANCE.setOperationRemotePushOnRunning(isOn);
	}

	public boolean getOperationLocalPushOnRunning() {
		return PushImpl.INSTANCE.getOperationLocalPushOnRunning() == 1;
	}

	public void setOperationLocalPushOnRunning(boolean isOn) {
		PushImpl.INSTANCE.setOperationLocalPushOnRunning(isOn);
	}

	public int getAgreeNotice() {
		return PushImpl.INSTANCE.getRemotePush(PushImpl.RemotePushInfoType.Notice) ? 1 : 0;
	}

	public int getAgreeNight() {
		return PushImpl.INSTANCE.getRemotePush(PushImpl.RemotePushInfoType.Night) ? 1 : 0;
	}

	/**
	 * Each flag is true only when equal to 1, e.g. setAgree(1, 2) turns notice on and night off;
	 * no result listener is passed.
	 */
	public void setAgree(int notice, int night) {
		PushImpl.INSTANCE.setRemotePush(new com.galvivo.Push.RemotePush(notice == 1, night == 1), null);
	}

	public String getRegistrationId() {
		return PushImpl.INSTANCE.getRegistrationId();
	}

	/**
	 * The bundle carries the LocalPush fields under their own names (noticeID, title, msg, after,
	 * bigmsg, ticker, type, icon, sound, active, broadcastAction, buckettype, bucketsize,
	 * bigpicture, icon_color); a missing text is empty.
	 */
	public void registerLocalpush(Bundle bundle) {
		// Numbers missing from the bundle come back as 0 from getInt and getLong, so a bundle
		// without noticeID gives a LocalPush with noticeID 0.
		com.galvivo.Push.LocalPush localPush = new com.galvivo.Push.LocalPush(
				bundle.getInt("noticeID"),
				bundle.getString("title", ""),
				bundle.getString("msg", ""),
				bundle.getLong("after"),
				bundle.getString("bigmsg", ""),
				bundle.getString("ticker", ""),
				bundle.getString("type", ""),
				bundle.getString("icon", ""),
				bundle.getString("sound", ""),
				bundle.getString("active", ""),
				bundle.getString("broadcastAction", ""),
				bundle.getInt("buckettype"),
				bundle.getInt("bucketsize"),
				bundle.getString("bigpicture", ""),
				bundle.getString("icon_color", ""));
		PushImpl.INSTANCE.registerLocalPush(localPush, null);
	}

	public void unRegisterLocalpush(int noticeID) {
		// Removal is by id alone, the same number that was sent under noticeID when registering.
		PushImpl.INSTANCE.unregisterLocalPush(noticeID);
	}
}
