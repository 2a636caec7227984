/*
 * Only ints cross this boundary, so a store or an error is identified purely by its number.
 */
package com.daldavel.module.inapp;

/**
 * Result of InApp.iapSelectTarget: the store number the user chose, or the error code.
 */
public interface SelectTargetCallback {
	void TARGETING_SUCCESS(int target);

	void TARGETING_FAILED(int errorCode);
}
