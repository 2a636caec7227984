/*
 * Returns a C2SModuleSnsHub only when com.daldavel.peppermint.Peppermint can be loaded, otherwise
 * null, so callers must handle a null module.
 */
package com.daldavel.module.internal.sns;

import com.daldavel.module.C2SModuleSns;
import com.daldavel.module.internal.sns.hub.C2SModuleSnsHub;

public class C2SModuleSnsFactory {
	public static C2SModuleSns create() {
		if(exist("com.daldavel.peppermint.Peppermint")) {
			return new C2SModuleSnsHub();
		}
		return null;
	}

	private static boolean exist(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
