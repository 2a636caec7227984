/*
 * Single-method callback through which ActiveUser reports the result code of start.
 */
package com.daldavel.module.activeuser;

/**
 * Result of ActiveUser.start: 0 when the SDK is ready, nonzero when it could not start.
 */
public interface ActiveUserNotifier {
	void onActiveUserResult(int result);
}
