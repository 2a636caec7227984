/*
 * Serializes each module result to JSON with Gson and passes it to native code through the stored
 * pointer, together with the API's ordinal and any error code and message.
 */
package com.daldavel.module;

public class C2SModuleResultDelegateJNI implements C2SModuleResultDelegate {
	private long nativePointer = 0;
	
	public C2SModuleResultDelegateJNI(long nativePointer) {
		this.nativePointer = nativePointer;
	}

	@Override
	public void C2SModuleResult(C2SModuleApi api, C2SModuleArgument ret, C2SModuleError error) {
		String retJsonString = null;
		try {
			retJsonString = C2SModule.gson.toJson(ret);
		} catch (Exception e) {
		}
		// With no error the code stays 0 and the message null; a failed serialization passes a
		// null JSON string.
		String errorMessage = null;
		int errorCode = 0;
		if (error != null) {
			errorCode = error.getCode().getValue();
			errorMessage = error.getMessage();
		}
		
		JNIResultDelegate(nativePointer, api.ordinal(), retJsonString, errorCode, errorMessage);
	}

	private static native void JNIResultDelegate(long nativePointer, int cmdId, String retJsonString, int errorCode, String errorMessage);
}
