/*
 * Only holds two nested types. The profile's four fields start as empty strings rather than null.
 * The one-method listener hands over the raw response text instead of parsed JSON.
 */
package com.galvivo;

import com.galvivo.base.DataModel;

/**
 * Google sign-in data for the social layer: a profile, and the listener that gets a request's
 * result with its JSON text.
 */
public class SocialGoogle {

	public static class ProfileGoogle extends DataModel {
		public String userId = "";
		public String email = "";
		public String displayName = "";
		public String profileImageUrl = "";
	}

	public interface SocialRequestListener {
		void onComplete(ResultAPI result, String responseData);
	}
}
