/*
 * Holds two string-backed enums, one for module names and one for error messages, plus an
 * isLoggedIn flag that starts false and is only read here.
 */
package com.daldavel.module.manager;

public class ModuleEngagement {
	public enum MODULE_NAME {
		SOCIAL ("social"),
		MERCURY ("mercury"),
		OFFERWALL ("offerwall"),
		GAME ("game");
		
		private String value;
		private MODULE_NAME(String value){
			setValue(value);
		}
		private void setValue(String value){
			this.value = value;
		}
		public String getValue(){
			return value;
		}
	}
	
	public enum ERROR_MESSAGE {
		INVALID_JSON_FORMAT ("Invalid json format."),
		INVALID_ARGUMENT ("Invalid argument."),
		FAILED_OPERATION ("Failed operation.");
		
		private String value;
		private ERROR_MESSAGE(String value){
			setValue(value);
		}
		/**
		 * This setter is public, so any caller can replace an error message's text for the whole
		 * process.
		 */
		public void setValue(String value){
			this.value = value;
		}
		public String getValue(){
			return value;
		}
	}

	private static boolean isLoggedIn = false;

	public static boolean getIsLoggedIn() {
		return isLoggedIn;
	}
}
