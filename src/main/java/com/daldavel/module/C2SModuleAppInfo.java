/*
 * Process-wide holder for the app id, created eagerly as a single instance; the id stays null
 * until setAppId is called.
 */
package com.daldavel.module;

public class C2SModuleAppInfo {

	private static C2SModuleAppInfo _instance = new C2SModuleAppInfo();

	public static C2SModuleAppInfo getInstance() {
		return _instance;
	}

	private String _appId = null;
	public String getAppId() {
		return _appId;
	}
	public void setAppId(String appId) {
		this._appId = appId;
	}
}
