/*
 * Reads the wechat_appid and wechat_key string resources from the app's own package and passes
 * each non-empty value to IAPV4.INSTANCE. It also reports the module version held by
 * ConfigurationImpl. setWechatPay drives the whole flow: each getter looks its resource up by name
 * and returns null when there is no activity or the lookup throws. Each setter then skips the
 * IAPV4 call when its value is null or empty. One shared instance is created lazily on first
 * request.
 */
package com.daldavel.module.inappv4;

import android.app.Activity;
import android.text.TextUtils;

import com.prilerex.hivecore.Logger;
import com.galvivo.HiveActivity;
import com.galvivo.IAPV4;
import com.galvivo.configuration.ConfigurationImpl;

class InAppV4Util {
	private static InAppV4Util instance;

	public InAppV4Util() {
		Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp Constructor");
	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards; the
	 * constructor is public, so other instances can also be built directly.
	 */
	public static InAppV4Util getInstance() {
		if (instance == null)
			instance = new InAppV4Util();
		return instance;
	}

	private String getWechatAppId(Activity activity) {
		String wechatAppId = null;
		if (activity != null) {
			try {
				// getIdentifier returns 0 when the package has no string resource with that name,
				// and getString(0) then throws; the catch turns that into a null result.
				wechatAppId = activity
						.getApplicationContext()
						.getString(
								activity.getApplicationContext()
										.getResources()
										.getIdentifier(
												"wechat_appid",
												"string",
												activity.getApplicationContext()
														.getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return wechatAppId;
	}

	private String getWechatPaymentKey(Activity activity) {
		String wechatPaymentKey = null;
		if (activity != null) {
			try {
				wechatPaymentKey = activity
						.getApplicationContext()
						.getString(
								activity.getApplicationContext()
										.getResources()
										.getIdentifier(
												"wechat_key",
												"string",
												activity.getApplicationContext()
														.getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return wechatPaymentKey;
	}

	private void setWechatAppId(String wechatAppId) {
		Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatAppId");
		// TextUtils.isEmpty treats null and "" alike, so a failed resource lookup leaves IAPV4
		// unchanged instead of passing it null.
		if (!TextUtils.isEmpty(wechatAppId)) {
			Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId : " + wechatAppId);
			IAPV4.INSTANCE.setWechatAppId(wechatAppId);
		} else {
			Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatAppId, setWechatAppId is empty ");
		}
	}

	private void setWechatPaymentKey(String wechatPaymentKey) {
		Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPaymentKey");
		if (!TextUtils.isEmpty(wechatPaymentKey)) {
			// Unlike the app id, the key's own value is not written to the log.
			Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is set");
			IAPV4.INSTANCE.setWechatPaymentKey(wechatPaymentKey);
		} else {
			Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPaymentKey, wechatPaymentKey is empty ");
		}
	}

	public String getSdkVersion(){
		return ConfigurationImpl.INSTANCE.getModuleVersion();
	}

	public void setWechatPay() {
		Logger.INSTANCE.d("[IAPV4 InAppV4Util] InApp setWechatPay");
		// Each lookup asks for the recent activity again, but both read through its application
		// context, so any activity of this app yields the same resources.
		String wechatAppId = getWechatAppId(HiveActivity.INSTANCE.getRecentActivity());
		setWechatAppId(wechatAppId);
		String wechatPaymentKey = getWechatPaymentKey(HiveActivity.INSTANCE.getRecentActivity());
		setWechatPaymentKey(wechatPaymentKey);
	}
}
