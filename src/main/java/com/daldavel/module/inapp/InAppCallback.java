/*
 * Seven callbacks share one parameter list, and st_value arrives typed only as Object. An
 * implementation has to cast it according to which callback was called. ItemList and
 * ErrorStateValue are the value holders that can arrive there, with public writable fields.
 */
package com.daldavel.module.inapp;

/**
 * Results of the legacy in-app library. Every call carries the product id, quantity, the
 * additional info and transaction id given to the purchase, and a value whose type depends on
 * the call: an ItemList[] for GET_ITEM_LIST; for BUY_SUCCESS and RESTORE_SUCCESS a String[] whose
 * element 0 is the store number and whose other elements hold that store's receipt fields at
 * fixed indexes (35 the Google Play receipt, 46 the bypass info, ...); an ErrorStateValue for the
 * failures; the reason text for BUY_CANCELED. RESTORE_SUCCESS with an empty pid ends a restore.
 */
public interface InAppCallback {

	/**
	 * One entry of the GET_ITEM_LIST array; its fields are public and unchecked, and nothing here
	 * keeps them non-null.
	 */
	class ItemList {
		public String productID;
		public String formattedString;
		public String localizedDescription;
		public String localizedTitle;
		public String currencyCode;
		public long amountMicros;
	}

	class ErrorStateValue {
		public String errorMsg;
		public int errorCode;
		public int errorValue;

		/**
		 * Only copies its three arguments; the fields stay public and can be changed afterwards.
		 */
		public ErrorStateValue(String errorMsg, int errorCode, int errorValue) {
			this.errorMsg = errorMsg;
			this.errorCode = errorCode;
			this.errorValue = errorValue;
		}
	}

	void GET_ITEM_LIST(String pid, int quantity, String additional_info, String transactionID, Object st_value);

	void BUY_SUCCESS(String pid, int quantity, String additional_info, String transactionID, Object st_value);

	void BUY_FAILED(String pid, int quantity, String additional_info, String transactionID, Object st_value);

	void BUY_CANCELED(String pid, int quantity, String additional_info, String transactionID, Object st_value);

	void PURCHASE_UPDATED(String pid, int quantity, String additional_info, String transactionID, Object st_value);

	void RESTORE_SUCCESS(String pid, int quantity, String additional_info, String transactionID, Object st_value);

	void RESTORE_FAILED(String pid, int quantity, String additional_info, String transactionID, Object st_value);
}
