/*
 * Single-method callback through which ActiveUser reports the result code of the terms.
 */
package com.daldavel.module.activeuser.useragree;

/**
 * Result of showing the user agreement terms: 0 when they were shown and closed, nonzero on failure.
 */
public interface UserAgreeNotifier {
	void onUserAgreeResult(int result);
}
