/*
 * Holds the store number from the call arguments, checks it against the known stores, and looks
 * for a pending purchase in the SDK's property store.
 */
package com.daldavel.module.helper;

import android.text.TextUtils;

import com.daldavel.module.C2SModuleArgument;
import com.daldavel.module.C2SModuleError;
import com.daldavel.module.inapp.InApp;
import com.galvivo.base.Property;

/**
 * Reads the in-app arguments: "target" is the store number (see InApp; 99 is Google Play with
 * Lebi targeting), Google Play (15) when absent.
 */
public class C2SModuleInappHelper {
	private int inappTarget;

	public C2SModuleInappHelper(C2SModuleArgument param) {
		// Checking containsKey first means a missing key gives 15 without calling getInteger.
		inappTarget = param.containsKey("target") ? param.getInteger("target") : 15;
	}

	/**
	 * Returns the store number, or -1 with the error filled in when the store is unknown.
	 */
	public int getTarget(C2SModuleError error) {
		// For example, 99 is returned as is, while 3 sets InvalidArg and returns -1.
		switch (inappTarget) {
			case 2:
			case 5:
			case 8:
			case 9:
			case 10:
			case 15:
			case 16:
			case 99:
				return inappTarget;
			default:
				error.setError("unknown inapp target : " + inappTarget, C2SModuleError.Code.InvalidArg);
				return -1;
		}
	}

	public void setInappTarget(int target) {
		inappTarget = target;
	}

	/** True while a purchase has succeeded and was not finished. */
	public boolean isExistRestoreData() {
		// InApp.iapBuyItem sets this key and iapBuyFinish removes it; a missing or empty value
		// counts as no pending purchase.
		return !TextUtils.isEmpty(Property.Companion.getINSTANCE().getValue(InApp.PENDING_PURCHASE_KEY));
	}
}
