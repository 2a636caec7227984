/*
 * Gives callers static Facebook calls built on the Facebook SocialV4ProviderAdapter. Each method
 * logs the call and copies its public parameter type into the adapter's type. It then forwards to
 * the adapter and passes the adapter's callback result on to the caller's listener. The return log
 * is written as soon as the adapter call returns, which may be before the listener runs. Only
 * isLogin checks the looked-up provider for null; the other methods call it directly.
 */
package com.galvivo;

import androidx.annotation.NonNull;

import com.galvivo.analytics.logger.LoggerImpl;
import com.galvivo.base.DataModel;
import com.galvivo.social.provider.SocialV4ProviderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 페이스북 연동을 위한 클래스
 * */
public class SocialFacebook {

	public static final String TAG = "SocialFacebook";


	/**
	 * Returns false when getInstance yields no Facebook provider; the boolean is logged as a
	 * string before returning.
	 */
	public static boolean isLogin() {
		LoggerImpl.INSTANCE.apiCalledLog(TAG, ""); // Api call log
		boolean result = false;
		SocialV4ProviderAdapter provider = SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK);
		if (provider != null) {
			result = provider.isLogin();
		}
		LoggerImpl.INSTANCE.apiReturnLog(TAG, result + ""); // Api return log	
		return result;
	}
	

	public interface ShowInvitationDialogListener {
		/**
		 * handle invitable friends list user. <br>
		 * 
		 * @param result API 결과.<br>
		 * @param recipients Invitable 친구리스트.<br>
		 */
		void onShowInvitationDialog(ResultAPI result, List<String> recipients);
	}

	/**
	 * 그룹 초대 메시지[다이얼로그 설정값]
	 */
	public static class SocialFacebookMessage extends DataModel {
		/** 수신자 idx */
		public String[] recipients;
		/** 그룹 초대 메시지 보여지는 문구 */
		public String message;
		/** 페이스북 다이얼로그 타이틀 */
		public String dialogTitle;
		/** 그룹 초대시 전달 데이터 */
		public String data;
	}

	/**
	 * Sending invitemessage to invitable user. <br>
	 * 
	 * @param param 초대메시지에 대한 파라미터 지정
	 * @param listener 메시지 전송 콜백 리스너
	 */
	public static void showInvitationDialog(final SocialFacebookMessage param,  final ShowInvitationDialogListener listener) {

		LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener)); // Api call log

		// Copies recipients, dialogTitle, message and data into the adapter message in the order
		// its constructor takes them; param must be non-null, since its fields are read here.
		SocialV4ProviderAdapter.SocialV4FacebookMessage message = new SocialV4ProviderAdapter.SocialV4FacebookMessage(param.recipients, param.dialogTitle, param.message, param.data);

		SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK).showInvitationDialog(message, new SocialV4ProviderAdapter.ShowInvitationDialogListener() {
			@Override
			public void onShowInvitationDialog(@NonNull ResultAPI result, @NonNull List<String> recipients) {
				// listener is dereferenced inside the callback, so it must be non-null when the
				// adapter reports a result.
				listener.onShowInvitationDialog(result, recipients);
			}
		});

		// Logged once the adapter call returns, independent of when the callback fires.
		LoggerImpl.INSTANCE.apiReturnLog(TAG, ""); // Api return log
	}

	public interface SendMessageFacebookListener {
		void onSendMessageFacebook(ResultAPI result);
	}

	public static void sendMessageFacebook(final SocialFacebookMessage param, final SendMessageFacebookListener listener) {

		LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener)); // Api call log

		// Builds the same four-field adapter message as showInvitationDialog.
		SocialV4ProviderAdapter.SocialV4FacebookMessage message = new SocialV4ProviderAdapter.SocialV4FacebookMessage(param.recipients, param.dialogTitle, param.message, param.data);

		SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK).sendMessageFacebook(message, new SocialV4ProviderAdapter.SendMessageFacebookListener() {
			@Override
			public void onSendMessageFacebook(@NonNull ResultAPI result) {
				// The adapter's result is passed through unchanged; listener must be non-null when
				// this callback runs.
				listener.onSendMessageFacebook(result);
			}
		});

		LoggerImpl.INSTANCE.apiReturnLog(TAG, ""); // Api return log
	}

	/**
	 * Fields start as empty strings and are overwritten by the adapter values when getMyProfile or
	 * getFriends build the list.
	 */
	public static class ProfileFacebook extends DataModel {
		public String uid = "";
		public String email = "";
		public String username = "";
		public String profileImageUrl = "";
	}

	public interface ProfileListener {
		void onProfile(ResultAPI result, List<ProfileFacebook> resultObjects);
	}

	public static void getMyProfile(final ProfileListener listener) {

		LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener)); // Api call log

		SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK).getMyFacebookProfile(new SocialV4ProviderAdapter.SocialV4FacebookProfileListener() {
			@Override
			public void onProfile(@NonNull ResultAPI result, @NonNull ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile> resultObjects) {

				// Builds one ProfileFacebook per adapter profile, copying uid, image URL, email
				// and username; an empty adapter list still calls the listener with an empty list.
				List<ProfileFacebook> profileFacebookList = new ArrayList<>();

				for (int i = 0; i < resultObjects.size(); i++) {
					ProfileFacebook profileFacebook = new ProfileFacebook();
					profileFacebook.uid = resultObjects.get(i).getUid();
					profileFacebook.profileImageUrl = resultObjects.get(i).getProfileImageUrl();
					profileFacebook.email = resultObjects.get(i).getEmail();
					profileFacebook.username = resultObjects.get(i).getUsername();
					profileFacebookList.add(profileFacebook);
				}

				// The listener gets the adapter's result together with the converted list, in the
				// same order as the adapter returned the profiles.
				listener.onProfile(result, profileFacebookList);
			}
		});

		LoggerImpl.INSTANCE.apiReturnLog(TAG, ""); // Api return log
	}

	public static void getFriends(final ProfileListener listener) {

		LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener)); // Api call log

		SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK).getFacebookFriends(new SocialV4ProviderAdapter.SocialV4FacebookProfileListener() {
			@Override
			public void onProfile(@NonNull ResultAPI result, @NonNull ArrayList<SocialV4ProviderAdapter.SocialV4FacebookProfile> resultObjects) {
				// Uses the same field-by-field conversion as getMyProfile, so both listeners get
				// ProfileFacebook objects.
				List<ProfileFacebook> profileFacebookList = new ArrayList<>();

				for (int i = 0; i < resultObjects.size(); i++) {
					ProfileFacebook profileFacebook = new ProfileFacebook();
					profileFacebook.uid = resultObjects.get(i).getUid();
					profileFacebook.profileImageUrl = resultObjects.get(i).getProfileImageUrl();
					profileFacebook.email = resultObjects.get(i).getEmail();
					profileFacebook.username = resultObjects.get(i).getUsername();
					profileFacebookList.add(profileFacebook);
				}

				// The adapter's result is passed on unchanged alongside the converted friend list.
				listener.onProfile(result, profileFacebookList);
			}
		});

		LoggerImpl.INSTANCE.apiReturnLog(TAG, ""); // Api return log
	}

	public interface SocialRequestListener {
		void onComplete(ResultAPI result, String request_id);
	}


	public interface PostFacebookListener {
		void onPostFacebook(ResultAPI result);
	}

	public static void postFacebookWithContentURL(final String contentURL, final PostFacebookListener listener) {

		LoggerImpl.INSTANCE.apiCalledLog(TAG, String.format("listener = %s", listener)); // Api call log

		// contentURL is forwarded as given, with no check here, and the adapter's result goes
		// straight to the listener.
		SocialV4ProviderAdapter.Companion.getInstance(SocialV4.ProviderType.FACEBOOK).postFacebookWithContentURL(contentURL, new SocialV4ProviderAdapter.PostFacebookListener() {
			@Override
			public void onPostFacebook(@NonNull ResultAPI result) {
				listener.onPostFacebook(result);
			}
		});

		LoggerImpl.INSTANCE.apiReturnLog(TAG, ""); // Api return log
	}


}
