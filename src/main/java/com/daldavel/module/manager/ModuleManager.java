/*
 * Provides one eagerly created ModuleManager, a SERVER_STATE enum that maps each server kind to an
 * integer code, and a call that shows a long toast naming a deprecated API.
 */
package com.daldavel.module.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvivo.HiveActivity;
import com.galvivo.analytics.logger.LoggerImpl;

public class ModuleManager {
	private static final String LOG_TAG = "ModuleManager";
	public static ModuleManager manager = new ModuleManager();

	private ModuleManager() {
	}
	
	public static ModuleManager getInstance() {
		return manager;
	}
	
	public enum SERVER_STATE {
		NON_SETTING (-1),
		LIVE_SERVER (0),
		STAGING_SERVER (1),
		SANDBOX_SERVER (2),
		DEV_SERVER (3);
		
		int number;
		private SERVER_STATE(int state){
			setValue(state);
		}
		private void setValue(int number){
			this.number = number;
		}
		/**
		 * Returns the code as text; for example, NON_SETTING gives "-1".
		 */
		public String getStringValue(){
			return String.valueOf(number);
		}
		public int getValue(){
			return number;
		}
	}
	
	public void showToastMessageAboutDeprecatedApi(final String apiName) {
		if (TextUtils.isEmpty(apiName)) {
			LoggerImpl.INSTANCE.i(LOG_TAG, "showToastMessageAboutDeprecatedApi");
		} else {
			LoggerImpl.INSTANCE.i(LOG_TAG, "showToastMessageAboutDeprecatedApi, API : " + apiName);
		}

		final Activity activity = HiveActivity.INSTANCE.getRecentActivity();
		// An empty name is still logged above but shows no toast, and neither does a call made
		// without a recent activity.
		if (activity == null || TextUtils.isEmpty(apiName)) {
			return;
		}

		// Posting to the main looper lets any thread request the toast; the runnable asks
		// HiveActivity again, so it uses whichever activity is recent when it runs.
		Handler handler = new Handler(Looper.getMainLooper());
		 handler.post(new Runnable() {
             public void run() {
                 Toast.makeText(HiveActivity.INSTANCE.getRecentActivity(),	"[" + "API : " + apiName + "] deprecated.",	Toast.LENGTH_LONG).show();
             }
             
         });
	}
}
