/*
 * Receives a command id together with its result string when a command finishes.
 */
package com.teldeza;

public interface SdkBinderCallback
{
	public void onFinish(String commandid, String result);
}
