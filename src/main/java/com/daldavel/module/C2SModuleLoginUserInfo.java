/*
 * Keeps the four login strings in one shared, eagerly created instance.
 */
package com.daldavel.module;

/**
 * The signed-in user as the last successful Sns login reported it; cleared on logout.
 */
public class C2SModuleLoginUserInfo {
	/**
	 * Created when the class loads; every caller sees the same object.
	 */
	private static C2SModuleLoginUserInfo _instance = new C2SModuleLoginUserInfo();

	public static C2SModuleLoginUserInfo getInstance() {
		return _instance;
	}

	private String _uid = null;
	private String _uidSession = null;
	private String _vid = null;
	private String _sessionToken = null;

	/**
	 * All four fields are replaced together, so passing null for one clears it.
	 */
	public void setLoginUserInfo(String uid, String uidSession, String vid, String sessionToken) {
		_uid = uid;
		_uidSession = uidSession;
		_vid = vid;
		_sessionToken = sessionToken;
	}

	public void clear() {
		setLoginUserInfo(null, null, null, null);
	}
}
