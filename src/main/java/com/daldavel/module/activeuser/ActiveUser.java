/*
 * Maps the legacy ActiveUser calls onto SDK singletons. Setters write the Configuration objects,
 * CheckPermission and ConfigurationImpl, and start runs Auth.initializeV1, optionally followed by
 * a maintenance check. The notice calls use checkMaintenance without or with its popup.
 * Permissions and analytics go to Auth, PlatformHelper and Analytics. Results return either
 * through notifiers set beforehand or through per-call callbacks, as int codes, enums or JSON
 * strings.
 */
package com.daldavel.module.activeuser;

import android.app.Activity;

import com.daldavel.module.activeuser.useragree.UserAgreeNotifier;
import com.daldavel.module.manager.ModuleManager;
import com.prilerex.hivecore.Configuration;
import com.galvivo.Analytics;
import com.galvivo.Auth;
import com.galvivo.Permission;
import com.galvivo.PlatformHelper;
import com.galvivo.ResultAPI;
import com.galvivo.auth.AuthImpl;
import com.galvivo.configuration.ConfigurationImpl;
import com.galvivo.permission.CheckPermission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The legacy ActiveUser library (device id, start-up checks, notices, terms, permissions and
 * analytics logs), over the v1 Auth flow and the Configuration, Permission, PlatformHelper and
 * Analytics layers that now do that work.
 */
public class ActiveUser {

	/** Answer of getNoticePopupInfo: whether the server has a notice to show. */
	public enum SHOW_POPUP {
		SHOW(0),
		NOT_SHOW(1),
		ERROR(-1);

		private final int value;

		SHOW_POPUP(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Answer of showNoticePopup: the notice was shown and closed, or there was none. */
	public enum POPUP_STATE {
		CLOSE(0),
		UNSHOWN(1),
		ERROR(-1);

		private final int value;

		POPUP_STATE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum REQUEST_PERMISSION_STATE {
		SUCCESS,
		ERROR,
		WRONG_TYPE_DATA,
		NOT_SUPPORT_OS_VERSION
	}

	public interface NoticePopupInfoCBWithData {
		/** jsonParcedData is the notice as the server sent it (JSON) when show_popup is SHOW. */
		void noticePopupInfoCBWithData(SHOW_POPUP show_popup, String jsonParcedData);
	}

	public interface NoticeShowPopupCBWithData {
		void noticeShowPopupCBWithData(POPUP_STATE popup_state);
	}

	public interface PermissionViewDataCBWithData {
		/** Empty when there is no view data for the game's own permission view. */
		void permissionViewDataCBWithData(String jsonParcedData);
	}

	public interface RequestPermissionCBWithData {
		/** The lists come as {"grantedList":[...]} and {"deniedList":[...]}. */
		void requestPermissionCBWithData(REQUEST_PERMISSION_STATE request_permission_state, String jsonParcedDataGranted, String jsonParcedDataDenied);
	}

	/**
	 * Both notifiers are null until set. A result that arrives while its notifier is null is
	 * dropped.
	 */
	private ActiveUserNotifier activeUserNotifier = null;
	private UserAgreeNotifier userAgreeNotifier = null;

	/**
	 * The activity is not kept.
	 */
	public ActiveUser(Activity activity) {
	}

	public static String getDID() {
		return AuthImpl.INSTANCE.getDID();
	}

	public void setActiveUserNotifier(ActiveUserNotifier notifier) {
		activeUserNotifier = notifier;
	}

	public void setUserAgreeNotifier(UserAgreeNotifier notifier) {
		userAgreeNotifier = notifier;
	}

	public void setLogged(boolean isLogged) {
		ConfigurationImpl.INSTANCE.setUseLog(isLogged);
	}

	public void setServerId(String serverId) {
		com.galvivo.Configuration.INSTANCE.setServerId(serverId);
	}

	public void setGameLanguage(String gameLanguage) {
		com.galvivo.Configuration.INSTANCE.setGameLanguage(gameLanguage);
	}

	/** Also refreshes the promotion data and the push registration. */
	public void updateServerId(String serverId) {
		com.galvivo.Configuration.INSTANCE.updateServerId(serverId);
	}

	/** Also refreshes the promotion data and the push registration. */
	public void updateGameLanguage(String gameLanguage) {
		com.galvivo.Configuration.INSTANCE.updateGameLanguage(gameLanguage);
	}

	/** 0 all, 1 portrait, 2 landscape; other values are ignored. */
	public void setModuleOrientation(int orientation) {
		// For example, 2 sets "landscape", while 3 or -1 leaves the orientation unchanged.
		switch (orientation) {
			case 0:
				com.galvivo.Configuration.INSTANCE.setHiveOrientation("all");
				break;
			case 1:
				com.galvivo.Configuration.INSTANCE.setHiveOrientation("portrait");
				break;
			case 2:
				com.galvivo.Configuration.INSTANCE.setHiveOrientation("landscape");
				break;
			default:
				break;
		}
	}

	public void setEnableRequestStoragePermission() {
		CheckPermission.INSTANCE.setEnableRequestStoragePermission();
	}

	/** false: the game shows the permission notice itself, with requestPermissionViewData. */
	public void setIsShowPermissionView(boolean isShow) {
		ConfigurationImpl.INSTANCE.setHivePermissionViewOn(isShow);
	}

	/** Values of 0 or less keep the current setting. */
	public void setAnalyticsLogSettings(int sendCycleSecond, int sendLimit, int queueLimit) {
		// For example, (30, 0, -1) changes only the send cycle.
		if (sendCycleSecond > 0) {
			com.galvivo.Configuration.INSTANCE.setAnalyticsSendCycleSeconds(sendCycleSecond);
		}
		if (sendLimit > 0) {
			com.galvivo.Configuration.INSTANCE.setAnalyticsSendLimit(sendLimit);
		}
		if (queueLimit > 0) {
			com.galvivo.Configuration.INSTANCE.setAnalyticsQueueLimit(queueLimit);
		}
	}

	public void start() {
		// Defaults to the live server with the notice shown.
		start(ModuleManager.SERVER_STATE.LIVE_SERVER, true);
	}

	public void start(ModuleManager.SERVER_STATE serverState) {
		start(serverState, true);
	}

	/**
	 * Initializes the SDK (v1 flow: device id, configuration, permissions) against the server the
	 * state names; with showNotice the server's notice is then shown. The notifier gets 0 once
	 * that is done, 1 when initialization failed.
	 */
	public void start(ModuleManager.SERVER_STATE serverState, final boolean showNotice) {
		// The server state becomes the SDK zone through toZone.
		Auth.INSTANCE.initializeV1(toZone(serverState), new Auth.AuthInitializeListener() {
			@Override
			public void onAuthInitialize(ResultAPI result, Auth.AuthInitResult authInitResult) {
				// A failed initialize reports 1 and skips the notice step.
				if (!result.isSuccess()) {
					notifyActiveUser(1);
					return;
				}
				if (!showNotice) {
					notifyActiveUser(0);
					return;
				}
				// The result of the notice check is not examined; 0 is reported once it answers,
				// even if the check failed.
				Auth.INSTANCE.checkMaintenance(true, new Auth.AuthMaintenanceListener() {
					@Override
					public void onAuthMaintenance(ResultAPI result, Auth.AuthMaintenanceInfo authMaintenanceInfo) {
						notifyActiveUser(0);
					}
				});
			}
		}, true);
	}

	public void getNoticePopupInfo(final NoticePopupInfoCBWithData cb) {
		Auth.INSTANCE.checkMaintenance(false, new Auth.AuthMaintenanceListener() {
			@Override
			public void onAuthMaintenance(ResultAPI result, Auth.AuthMaintenanceInfo info) {
				// The result is tested before info, so a failed check is ERROR. A successful check
				// with no info means there is no notice.
				if (!result.isSuccess()) {
					cb.noticePopupInfoCBWithData(SHOW_POPUP.ERROR, null);
				} else if (info == null) {
					cb.noticePopupInfoCBWithData(SHOW_POPUP.NOT_SHOW, null);
				} else {
					cb.noticePopupInfoCBWithData(SHOW_POPUP.SHOW, info.getOriginResponse());
				}
			}
		});
	}

	public void showNoticePopup(final NoticeShowPopupCBWithData cb) {
		Auth.INSTANCE.checkMaintenance(true, new Auth.AuthMaintenanceListener() {
			@Override
			public void onAuthMaintenance(ResultAPI result, Auth.AuthMaintenanceInfo info) {
				// The order differs from getNoticePopupInfo: any info counts as CLOSE even when
				// the result failed. UNSHOWN means success with no notice.
				if (info != null) {
					cb.noticeShowPopupCBWithData(POPUP_STATE.CLOSE);
				} else if (result.isSuccess()) {
					cb.noticeShowPopupCBWithData(POPUP_STATE.UNSHOWN);
				} else {
					cb.noticeShowPopupCBWithData(POPUP_STATE.ERROR);
				}
			}
		});
	}

	public void showUserAgreeTerms() {
		Auth.INSTANCE.showTerms(new Auth.AuthShowTermsListener() {
			@Override
			public void onAuthShowTerms(ResultAPI result) {
				if (userAgreeNotifier != null) {
					// Reports 0 on success and 1 otherwise, only when a notifier is set.
					userAgreeNotifier.onUserAgreeResult(result.isSuccess() ? 0 : 1);
				}
			}
		});
	}

	/** The terms come from the server's agreement settings; the redirect URL is not used by them. */
	public void showUserAgreeTerms(String redirectURL) {
		showUserAgreeTerms();
	}

	public void requestPermissionViewData(final PermissionViewDataCBWithData cb) {
		Auth.INSTANCE.requestPermissionViewData(new Permission.PermissionViewDataListener() {
			@Override
			public void onPermissionViewData(ResultAPI result, Permission.PermissionViewData data) {
				// A failure and a missing answer both give the empty string, so the caller cannot
				// tell them apart.
				if (!result.isSuccess() || data == null) {
					cb.permissionViewDataCBWithData("");
					return;
				}
				try {
					// Builds {"contents":..., "permissions":[...], "commons":[...]}. Any exception
					// while building it also yields "".
					JSONObject json = new JSONObject();
					json.put("contents", data.getContents());
					json.put("permissions", toJSONArray(data.getPermissions()));
					json.put("commons", toJSONArray(data.getCommons()));
					cb.permissionViewDataCBWithData(json.toString());
				} catch (Exception e) {
					e.printStackTrace();
					cb.permissionViewDataCBWithData("");
				}
			}
		});
	}

	/** jsonRequests: {"requests":["android.permission.CAMERA", ...]}. */
	public void requestUserPermissions(String jsonRequests, final RequestPermissionCBWithData cb) {
		List<String> requests = new ArrayList<String>();
		try {
			// Invalid JSON or a missing "requests" array gives WRONG_TYPE_DATA, and the platform
			// is never asked.
			JSONArray array = new JSONObject(jsonRequests).getJSONArray("requests");
			for (int i = 0; i < array.length(); i++) {
				requests.add(array.getString(i));
			}
		} catch (Exception e) {
			cb.requestPermissionCBWithData(REQUEST_PERMISSION_STATE.WRONG_TYPE_DATA, null, null);
			return;
		}

		PlatformHelper.INSTANCE.requestUserPermissions(requests, new PlatformHelper.RequestUserPermissionsListener() {
			@Override
			public void onRequestUserPermissions(ResultAPI result, List<String> granted, List<String> denied) {
				if (!result.isSuccess()) {
					cb.requestPermissionCBWithData(REQUEST_PERMISSION_STATE.ERROR, null, null);
					return;
				}
				try {
					// For example, CAMERA granted and nothing denied gives
					// {"grantedList":["android.permission.CAMERA"]} and {"deniedList":[]}.
					String grantedJson = new JSONObject().put("grantedList", new JSONArray(granted)).toString();
					String deniedJson = new JSONObject().put("deniedList", new JSONArray(denied)).toString();
					cb.requestPermissionCBWithData(REQUEST_PERMISSION_STATE.SUCCESS, grantedJson, deniedJson);
				} catch (Exception e) {
					cb.requestPermissionCBWithData(REQUEST_PERMISSION_STATE.ERROR, null, null);
				}
			}
		});
	}

	/** A missing id is sent as blank, which the analytics layer ignores. */
	public void sendFunnelsLogs(String funnelsId, String optionTag) {
		// Null arguments are turned into "" before the call.
		Analytics.INSTANCE.sendUserEntryFunnelsLogs(funnelsId == null ? "" : funnelsId, optionTag == null ? "" : optionTag);
	}

	/** Returns 1 when the log (a JSON object) was queued, 0 otherwise. */
	public int sendAnalyticsLog(String logData) {
		try {
			// Text that does not parse as a JSON object returns 0 without reaching Analytics.
			return Analytics.INSTANCE.sendAnalyticsLog(new JSONObject(logData)) ? 1 : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	private void notifyActiveUser(int result) {
		if (activeUserNotifier != null) {
			activeUserNotifier.onActiveUserResult(result);
		}
	}

	private static Configuration.ZoneType toZone(ModuleManager.SERVER_STATE serverState) {
		// STAGING_SERVER maps to TEST, and LIVE_SERVER with any other state falls to REAL.
		switch (serverState) {
			case STAGING_SERVER:
				return Configuration.ZoneType.TEST;
			case SANDBOX_SERVER:
				return Configuration.ZoneType.SANDBOX;
			case DEV_SERVER:
				return Configuration.ZoneType.DEV;
			default:
				return Configuration.ZoneType.REAL;
		}
	}

	/**
	 * Each unit becomes one object with the category's enum name. Exceptions reach
	 * requestPermissionViewData, which then reports "".
	 */
	private static JSONArray toJSONArray(List<Permission.PermissionViewUnitData> units) throws Exception {
		JSONArray array = new JSONArray();
		for (Permission.PermissionViewUnitData unit : units) {
			JSONObject json = new JSONObject();
			json.put("title", unit.getTitle());
			json.put("contents", unit.getContents());
			json.put("nativePermissionName", unit.getNativePermissionName());
			json.put("permissionCategory", unit.getPermissionCategory().name());
			array.put(json);
		}
		return array;
	}
}
