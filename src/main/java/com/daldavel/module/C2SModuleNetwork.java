/*
 * Holds two static flags and the plain reply holders for login and account update; this class
 * sends nothing itself.
 */
package com.daldavel.module;

/**
 * Network settings of the legacy modules, set by C2SModuleSocial (useStaging from the "Sns"
 * arguments, isShowLog from "showLog"), and the login server's reply fields.
 */
public class C2SModuleNetwork {
	/**
	 * Mutable static settings shared by every caller; both stay false until set.
	 */
	public static boolean useStaging = false;
	public static boolean isShowLog = false;

	/**
	 * A login answer: errno 0 means success; the block_* texts describe a blocked account.
	 */
	public static class ResponseLoginData {
		/**
		 * A public mutable holder with no logic; the fields stay null or 0 until the reply fills
		 * them.
		 */
		public int errno;
		public String vid;
		public String sessionkey;
		public String block_title;
		public String block_message;
		public String block_button;
		public String block_action;
		public String block_customerLink;
		public String block_customerButton;
	}

	/**
	 * An account update answer, with the same fields as a login answer.
	 */
	public static class ResponseUpdateData {
		/**
		 * A separate type from ResponseLoginData, so the two cannot be used in place of each
		 * other.
		 */
		public int errno;
		public String vid;
		public String sessionkey;
		public String block_title;
		public String block_message;
		public String block_button;
		public String block_action;
		public String block_customerLink;
		public String block_customerButton;
	}
}
