/*
 * Builds a JSON ad-watch log entry and passes it by reflection to an external Analytics class, so
 * this module needs no compile-time dependency on it. AdLog builds the body and adds any extra
 * info set through SetAdditionalInfo. sendAnalyticsLog then looks up the class and its
 * sendAnalyticsLog method on every call.
 */
package com.daldavel.hive.adkit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONObject;

public class HIVEAnalyticsLogPlugin {
	static JSONObject additionalInfo = null;
	public static void AdLog(String eventType, String adUnitId, String adSessionKey, String adNetwork, String adPlacement, String rewardType, double rewardAmount)
	{
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("category", "hive_ad_watch_log");
			jsonBody.put("eventType", eventType);
			jsonBody.put("adUnitId", adUnitId);
			jsonBody.put("adNetwork", adNetwork);
			jsonBody.put("uniqueSessionKey", adSessionKey);
			jsonBody.put("adPlacement", adPlacement);
			// Reward fields are added only for the reward event type.
			if (eventType.equals("reward")) {
				jsonBody.put("rewardType", rewardType);
				jsonBody.put("rewardAmount", rewardAmount);
			}
			if (additionalInfo != null) {
				jsonBody.put("extraLogBody", additionalInfo);
			}
		} catch (Exception e) {
			// If building the body fails, the error is printed and the partly built body is still
			// sent.
			e.printStackTrace();
		}
		sendAnalyticsLog(jsonBody);
	}
	public static String CreateUniqueSessionKey(){
		UUID uuid = UUID.randomUUID();
		// Example: a random UUID's 36-character text minus its four hyphens gives a 32-character
		// hex key.
		String resultString = uuid.toString().replace("-", "");

		return resultString;
	}
	public static void SetAdditionalInfo(JSONObject additionalInfo)
	{
		HIVEAnalyticsLogPlugin.additionalInfo = additionalInfo;
	}
	private static void sendAnalyticsLog(JSONObject log)
	{
		try {
			Class<?> hiveClass = null;
			// Tries com.galvivo.v1.Analytics first, then falls back to com.galvivo.Analytics.
			try {
				hiveClass =  Class.forName("com.galvivo.v1.Analytics");
			} catch(ClassNotFoundException e) {
				hiveClass =  Class.forName("com.galvivo.Analytics");
			}

			Method method =  hiveClass.getMethod("sendAnalyticsLog", JSONObject.class);

			// If there is no static INSTANCE field, o stays null and the method is invoked
			// statically. Any failure, including a missing class, is printed and not rethrown.
			Object o = null;
			try {
				Field field = hiveClass.getField("INSTANCE");
				if (field != null) {
					o = field.get(null);
				}
			} catch (Throwable e) {}
			method.invoke(o, log);

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
