/*
 * Connects promotion requests, given as JSON strings or argument maps, to the Mercury and
 * Offerwall libraries and to PromotionImpl, and delivers their results later. Each request picks a
 * completion handler: either the caller's handler or one that forwards to the delegate. It pushes
 * that handler onto completionHandlerList under an API key, starts the library call and returns a
 * C2SModuleError at once. A callback later pops the handler with a result argument or an error.
 * Info and Show store callType, showType and badgeType in static fields, and the shared
 * FnMercuryCB and FnMercuryCBWithData read those fields to decide which API to answer and how to
 * label the result, so a newer call overwrites the state an earlier callback will read. initialize
 * must run first, because it registers the Mercury and Offerwall callbacks that answer Show and
 * badge Info.
 */
package com.daldavel.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.daldavel.module.C2SModuleError.Code;
import com.daldavel.module.activeuser.ActiveUser;
import com.daldavel.module.mercury.Mercury;
import com.daldavel.module.offerwall.Offerwall;
import com.galvivo.Configuration;
import com.galvivo.HiveActivity;
import com.galvivo.Promotion;
import com.galvivo.ResultAPI;
import com.galvivo.promotion.PromotionImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class C2SModulePromotion extends C2SModule {
	final String 	SOCIAL_LOGIN 		= "social_login";
	final String 	SOCIAL_CAFE 		= "social_cafe";
	final String 	SOCIAL_INQUERY 		= "social_inquery";
	final String 	MERCURY_SHOW 		= "mercury_show";
	final String 	OFFERWALL_SHOW 		= "offerwall_show";
	final String 	SOCIAL_MESSAGE 		= "social_message";
	final String 	SOCIAL_INVITATION 	= "social_invitation";
	final String 	SOCIAL_SELECT 		= "social_select";
	final String 	GAME_ 				= "game_";
	final String 	GAME_IAPSTORE 		= "game_iapstore";
	final String 	GAME_POSTBOX 		= "game_postbox";
	
	/**
	 * Values stored in callType; the Mercury callbacks compare against them to decide whether a
	 * result answers PromotionShow or PromotionInfo.
	 */
	private static final String CALL_TYPE_SHOW		= "show";
	private static final String CALL_TYPE_VIEW_INFO	= "viewInfo";
	private static final String CALL_TYPE_BADGE_INFO	= "badgeInfo";	
	/**
	 * Set by Info and Show before they start a Mercury request, and read when the callback fires;
	 * it stays null until the first Info or Show call sets it.
	 */
	private static String		callType = null;
	/**
	 * View name echoed back in results as "type" or "viewId"; the value "customWebview" means the
	 * numeric view id is in badgeType instead.
	 */
	private static String		showType = null;	
	/**
	 * Numeric view id reported for custom web views, or the badge code chosen for a named badge
	 * view in Info.
	 */
	private static int 			badgeType = 0;			
	
	/**
	 * Answers Info requests of type "view": Info passes a fresh instance to each
	 * mercuryGetCustomViewInfo call. It acts only while callType is viewInfo, so under any other
	 * call type the pushed PromotionInfo handler is not popped here.
	 */
	private static class FnMercuryCBWithData implements Mercury.MercuryCBWithData
	{
		public FnMercuryCBWithData() {
		}	    	    
	
		@Override
	    public void mercuryCallBackWithData(int code, String data) {
			if(callType.equals(CALL_TYPE_VIEW_INFO)) {
				if(code == 0) {
					C2SModuleArgument arg = new C2SModuleArgument();
					arg.put("type", "view");
					// For a custom web view the reply carries the numeric id from badgeType; for a
					// named view it carries the name, e.g. "notice".
					if(showType.equals("customWebview")) {
						arg.put("viewId", badgeType);						
					}
					else {
						arg.put("viewId", showType);						
					}
					try {
						// The payload is parsed and then re-serialized; when data is not a JSON
						// object the exception is printed and the result is still popped, just
						// without "data".
						arg.put("data", new JSONObject(data).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Consumes the handler that Info pushed under PromotionInfo; on a nonzero code
					// the handler gets a null argument and a FailOperation error instead.
					C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, arg, null);
				}
				else {
					C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, null, new C2SModuleError("Mercury data error.", Code.FailOperation));
				}				
			}
		}
    }
	/**
	 * Single Mercury callback registered in initialize, so every show result and every badge
	 * result arrives here. It is an inner class, which is why initialize creates it through
	 * C2SModulePromotion.this.new.
	 */
	private class FnMercuryCB implements Mercury.MercuryCB {
	    public FnMercuryCB() {
		}

		@Override
        public void mercuryCallBack(final int result) 
        {
			// Under show, codes 2/4/6/8/10 report "close", codes 14 and 15 report finishApp, codes
			// 19 to 22 report "goback", and codes 17 and 18 report playback. Any code not listed
			// does nothing, so the pushed PromotionShow handler keeps waiting for a later code.
			if(callType.equals(CALL_TYPE_SHOW)) {
				switch (result) {
				case 16:
					// A review popup reports no network error to the caller
					if(!showType.equals("review")) {
						C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, null, new C2SModuleError("MERCURY_NETWORK_DISCONNECT", Code.FailOperation));
					}
	            	break;
				case 2:
				case 4:
	    		case 6:
	    		case 8:
	    		case 10:
		    	{
		        	// The pop is posted to the UI thread, so the handler runs on the main thread
		        	// rather than on the library's callback thread.
		        	HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {		        		
		        		@Override
						public void run() {
		        			C2SModuleArgument arg = new C2SModuleArgument();
		        			arg.put("type", showType);
		        			// offerwallState is added only when the module and its Offerwall
		        			// instance exist; otherwise the result carries just type and state.
		        			Offerwall libOfferwall = (C2SModule.promotion != null) ? C2SModule.promotion.libOfferwall : null;
		        			if(libOfferwall != null) {
		        				arg.put("offerwallState", libOfferwall.getOfferwallState());
		        			}
		        			arg.put("state", "close");
		            		C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, null);		            		
		        		}
		        	});        	
		    	}
	    		break;
	    	case 14:
	    	{
	    		C2SModuleArgument arg = new C2SModuleArgument();
	    		arg.put("type", showType);
	    		C2SModulePromotion promotion = C2SModule.promotion;
	    		if(promotion != null && promotion.libMercury != null) {
	    			// Codes 14 and 15 differ only in finishApp, 0 versus -1, and the key is
	    			// present only when the module's Mercury instance exists.
	    			arg.put("finishApp", 0);
	    		}
	    		C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, null);
	    	}
	    	break;
	    	case 15:
	    	{
	    		C2SModuleArgument arg = new C2SModuleArgument();
	    		arg.put("type", showType);
	    		C2SModulePromotion promotion = C2SModule.promotion;
	    		if(promotion != null && promotion.libMercury != null) {
	    			arg.put("finishApp", -1);
	    		}
	    		C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, null);
	    	}
	    	break;					
	    	case 17: {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("state", "start");
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Playback start and finish go straight to the delegate without a pop, so
						// the PromotionShow handler stays pushed for the close or goback result
						// that follows.
						C2SModule.delegate.C2SModuleResult(C2SModuleApi.PromotionPlayback, arg, null);						
					}
				});			
			}
			break;
	    	case 18: {
				C2SModuleArgument arg = new C2SModuleArgument();
				arg.put("state", "finish");
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						C2SModule.delegate.C2SModuleResult(C2SModuleApi.PromotionPlayback, arg, null);
					}
				});
			}
			break;
	    	case 19:
	    	case 20:
	    	case 21:
	    	case 22:
	    	{
	        	HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
	        		@Override
					public void run() {
	        			C2SModuleArgument arg = new C2SModuleArgument();
	        			arg.put("type", showType);
	        			Offerwall libOfferwall = (C2SModule.promotion != null) ? C2SModule.promotion.libOfferwall : null;
	        			if(libOfferwall != null) {
	        				arg.put("offerwallState", libOfferwall.getOfferwallState());
	        			}
	        			// Same shape as the close result, but with state "goback", for codes 19 to
	        			// 22.
	        			arg.put("state", "goback");
	            		C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, null);		        			
	        		}
	        	});
	    	}
	    	break;
				}				
			}
			else if(callType.equals(CALL_TYPE_BADGE_INFO)) {				
				// Badge result built from the state Info stored. For example, Info badge "notice"
				// sets showType to "main", so the reply says viewId "main". A custom id of 5 is
				// stored in badgeType, so the reply says viewId 5.
				C2SModuleArgument arg = new C2SModuleArgument();
    			arg.put("type", "badge");				
				if(showType.equals("customWebview"))
					arg.put("viewId", badgeType);
				else {
					arg.put("viewId", showType);
				}
				// Only -23 maps to "none"; every other code, whatever its value, is reported as
				// "new".
				arg.put("badgeType", (result == -23) ? "none" : "new");					
        		C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionInfo, arg, null);						
			}
	    }		
	}
		
	/**
	 * Both library objects are created by the constructor and reached by the static API methods
	 * through C2SModule.promotion, which must be set before any of them is called.
	 */
	public Mercury libMercury = null;
	public Offerwall libOfferwall = null;
	
	/**
	 * Binds both libraries to the most recent HiveActivity activity, so construction needs that
	 * activity to exist.
	 */
	public C2SModulePromotion() 
	{
		libMercury = new Mercury(HiveActivity.INSTANCE.getRecentActivity());
		libOfferwall = new Offerwall(HiveActivity.INSTANCE.getRecentActivity());		
	}
	
	/**
	 * Lifecycle hooks are no-ops; both libraries get their activity only at construction.
	 */
	@Override
	public void onStartInternal() { }
	@Override
	public void onResumeInternal() { }
	@Override
	public void onPauseInternal() { }
	@Override
	public void onStopInternal() { }
	@Override
	public void onDestroyInternal() { }		
	@Override
	public void onNewIntentInternal(Intent intent) { }
	@Override
	public void onRestartInternal() { }
	@Override
    public void onActivityResultInternal(int requestCode, int resultCode, Intent data) { }
	@Override
	public void onWindowFocusChangedInternal(boolean hasFocus){ }
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){}
	
	/**
	 * Reads the flags, wires the Mercury and Offerwall callbacks and initializes Offerwall with
	 * C2SModule.social.uid, so social must already be set. It returns the no-argument error on
	 * every path.
	 */
	public C2SModuleError initialize(C2SModuleArgument arg)
	{
		boolean use_sandbox = arg.getBoolean("useStaging");
		arg.getBoolean("showLog");
		// A missing key counts as false; only a present key is read as a boolean.
		boolean use_image_banner = (arg.containsKey("useImageBanner")) ? arg.getBoolean("useImageBanner") : false;
		
		if(use_image_banner == true) 
		{
			// The image loader state set here later makes Show "fullBanner" use view id -11
			// instead of -9.
			libMercury.initImageLoader();
		}
			
		// Without this registration, show and badge requests never get an answer, because
		// FnMercuryCB is where those handlers are popped.
		libMercury.setCallBack(C2SModulePromotion.this.new FnMercuryCB());
		
		// useStaging is passed to Offerwall as its sandbox flag; FnOfferwallCB answers offerwall
		// show requests.
		libOfferwall.initialize(C2SModule.social.uid, use_sandbox, C2SModulePromotion.this.new FnOfferwallCB());
		
		return new C2SModuleError();
	}
	
	/*****************************************/
	/*************** Hive API ****************/
	/*****************************************/
	
    public static C2SModuleError Acquisition(String jsonString)
	{
		// A null or empty string leaves arg null, and the full overload turns that into an empty
		// argument. Any gson parse exception returns InvalidJsonFormat before anything is pushed
		// or started. Overloads without a handler pass null, so results go to the delegate.
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.Acquisition(arg, null);
	}
	
    /**
     * Same JSON parsing as Acquisition, with results routed to the delegate.
     */
    public static C2SModuleError GetBannerInfo(String jsonString)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.GetBannerInfo(arg, null);
	}
	
    public static C2SModuleError Info(String jsonString)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.Info(arg, null);
	}

    public static C2SModuleError Show(String jsonString)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e) {
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.Show(arg, null);
	}
	
    /**
     * Same parsing as the one-argument overload, but keeps the caller's handler for the result.
     */
    public static C2SModuleError Acquisition(String jsonString, C2SModuleCompletionHandler handler)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e){
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.Acquisition(arg, handler);
	}
	
    public static C2SModuleError GetBannerInfo(String jsonString, C2SModuleCompletionHandler handler)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e){
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.GetBannerInfo(arg, handler);
	}
	
    public static C2SModuleError Info(String jsonString, C2SModuleCompletionHandler handler)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e){
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.Info(arg, handler);
	}
	
    public static C2SModuleError Show(String jsonString, C2SModuleCompletionHandler handler)
	{
		C2SModuleArgument arg = null;
		if(jsonString != null && !jsonString.isEmpty()) {
			try {
				arg = C2SModule.gson.fromJson(jsonString, C2SModuleArgument.class);
			}
			catch(Exception e){
				return new C2SModuleError(e.getMessage(), Code.InvalidJsonFormat);
			}
		}
		return C2SModulePromotion.Show(arg, handler);
	}
	
    /**
     * Argument overloads without a handler pass null, so the full method falls back to the
     * delegate-forwarding handler.
     */
    public static C2SModuleError Acquisition(C2SModuleArgument arg)
	{
		return C2SModulePromotion.Acquisition(arg, null);
	}
	
    public static C2SModuleError GetBannerInfo(C2SModuleArgument arg)
	{
		return C2SModulePromotion.GetBannerInfo(arg, null);
	}
	
    public static C2SModuleError Info(C2SModuleArgument arg)
	{
		return C2SModulePromotion.Info(arg, null);
	}
	
    public static C2SModuleError Show(C2SModuleArgument arg)
	{
		return C2SModulePromotion.Show(arg, null);
	}

    /**
     * Dispatches on "type". linkShare and qrcodeShare open a share chooser at once, qrcodeSave is
     * refused, and senderInfo and every other type are answered asynchronously through
     * completionHandlerList under PromotionAcquisition. Only the asynchronous branches push a
     * handler; the share branches never call one.
     */
    public static C2SModuleError Acquisition(C2SModuleArgument arg, final C2SModuleCompletionHandler handler)
    {
        if (arg == null) {
            arg = new C2SModuleArgument();
        }

        String type = arg.getString("type");
        C2SModuleCompletionHandler completionHandler = handler;

        // A missing or empty url returns InvalidArg before any intent is built.
        if("linkShare".equals(type)) {
            String url = (String) arg.getObject("url");
            if(TextUtils.isEmpty(url)) {
                return new C2SModuleError("invite link url is missing", Code.InvalidArg);
            }
            Uri uri = Uri.parse(url);
            if(uri != null) {
                // appendQueryParameter adds st=11 after any query parameters the link already has.
                uri = uri.buildUpon().appendQueryParameter("st", "11").build();
                url = uri.toString();
            }

            String title = arg.getString("title");
            String message = arg.getString("message");

            // With message "Join us", EXTRA_TEXT becomes "Join us", a newline and then the url; an
            // empty message leaves just the url.
            StringBuffer strBuf = new StringBuffer();
            if(TextUtils.isEmpty(message) == false) {
                strBuf.append(message);
                strBuf.append("\n");
            }
            strBuf.append(url);
            message = strBuf.toString();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            if(TextUtils.isEmpty(title) == false) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");

            // A failure to launch the chooser is swallowed, so this branch returns the no-argument
            // error even when nothing was shown.
            try {
                Intent chooser = Intent.createChooser(intent, "Share");
                HiveActivity.INSTANCE.getRecentActivity().startActivity(chooser);
            } catch (Exception e) {

            }

            return new C2SModuleError();

        } else if("qrcodeShare".equals(type)) {
            // data is the hex form that the invitation result's "qrcode" field carries, and
            // hexToByteArray turns it back into image bytes; null or empty data returns
            // InvalidArg.
            String qrcodeData = arg.getString("data");
            byte[] imageData = hexToByteArray(qrcodeData);
            if(TextUtils.isEmpty(qrcodeData)) {
                return new C2SModuleError("qrcode data is missing", Code.InvalidArg);
            }

            try {
                // The file name is fixed, so each share overwrites the previous image in the cache
                // directory.
                File file = new File(HiveActivity.INSTANCE.getRecentActivity().getApplicationContext().getCacheDir(), "hive_qrshare_temp.png");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);

                // If the bytes are not a decodable image, decodeByteArray returns null and
                // compress throws; the catch below turns that into FailOperation.
                Bitmap bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();

                Uri shareUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String packageName = Configuration.INSTANCE.getAppId();
                    shareUri = FileProvider.getUriForFile(HiveActivity.INSTANCE.getRecentActivity().getApplicationContext(), packageName + ".provider", file);
                } else {
                    shareUri = Uri.fromFile(file);
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");

                String title = arg.getString("title");
                String message = arg.getString("message");

                if(TextUtils.isEmpty(title) == false) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                }

                if(TextUtils.isEmpty(message) == false) {
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                }
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);

                HiveActivity.INSTANCE.getRecentActivity().startActivity(Intent.createChooser(intent, "Share"));

            } catch (Exception E) {
                E.printStackTrace();
                return new C2SModuleError("qrcode share fail.", Code.FailOperation);
            }

            return new C2SModuleError();

        } else if("qrcodeSave".equals(type)) {
            return new C2SModuleError("Not Supported API.", Code.NotSupported);

        } else if("senderInfo".equals(type)) {
            // The default handler is built before the vid check, but the handler is pushed only
            // after that check, so a NeedLogin return leaves nothing on the list.
            if(completionHandler == null) {
                completionHandler = new C2SModuleCompletionHandler() {
                    @Override
                    public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                        delegate.C2SModuleResult(C2SModuleApi.PromotionAcquisition, arg, error);
                    }
                };
            }

            if(C2SModule.social.vid == null) {
                return new C2SModuleError("virtual id is missing", Code.NeedLogin);
            }

            C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionAcquisition, completionHandler);
            PromotionImpl.INSTANCE.getAppInvitationSenderInfo(new Promotion.AppInvitationSenderInfoListener() {
                @Override
                public void onAppInvitationSenderInfo(@NonNull ResultAPI apiResult, @Nullable Promotion.AppInvitationSenderInfo senderInfo) {
                    C2SModuleArgument result = new C2SModuleArgument();

                    if(apiResult.getCode() == ResultAPI.Code.Success && senderInfo != null) {
                        result.put("senderVid", senderInfo.getSenderVid());
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionAcquisition, result, null);
                    } else {
                        // The error text is the message followed by the code in parentheses, e.g.
                        // "timeout(7)".
                        String error = apiResult.getErrorMessage() + "(" + apiResult.getErrorCode() + ")";
                        // Failure still sends senderVid, as an empty string, alongside the
                        // ServerResponseFail error.
                        result.put("senderVid", "");
                        C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionAcquisition, result, new C2SModuleError(error, Code.ServerResponseFail));
                    }
                }
            });

            return new C2SModuleError();
        }


        // Any type other than the four above, including a missing one, fetches invitation data.
        if(completionHandler == null) {
            completionHandler = new C2SModuleCompletionHandler() {
                @Override
                public void onComplete(C2SModuleArgument arg, C2SModuleError error) {
                    delegate.C2SModuleResult(C2SModuleApi.PromotionAcquisition, arg, error);
                }
            };
        }

        if(C2SModule.social.vid == null) {
            return new C2SModuleError("virtual id is missing", Code.NeedLogin);
        }

        String additionalInfo = "";

        // With useHivePromotion the stored PromotionImpl value is used; otherwise the caller's
        // value, or "" when missing, is used and also stored into PromotionImpl.
        if (C2SModule.social.useHivePromotion) {
            additionalInfo = PromotionImpl.getAdditionalInfo();
        } else {
            additionalInfo = arg.getString("additionalInfo");
            if (TextUtils.isEmpty(additionalInfo)) {
                additionalInfo = "";
            }
            PromotionImpl.INSTANCE.setAdditionalInfo(additionalInfo);
        }

        // Parse check only; invalid JSON is ignored
        try {
            new JSONObject(additionalInfo).toString();
        } catch (JSONException e) {
        }

        // The push must precede the asynchronous request, so that the handler is already on the
        // list when the listener pops it.
        C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionAcquisition, completionHandler);
        PromotionImpl.INSTANCE.getAppInvitationData(new Promotion.AppInvitationDataListener() {
            @Override
            public void onAppInvitationData(ResultAPI apiResult, Promotion.AppInvitationData appInvitationData) {
                if (apiResult.getCode() == ResultAPI.Code.Success && appInvitationData != null) {
                    // Common data
                    C2SModuleArgument pArgument = new C2SModuleArgument();
                    pArgument.put("inviteCommonLink", appInvitationData.getInviteCommonLink());
                    pArgument.put("inviteHivemsgLink", appInvitationData.getInviteHivemsgLink());
                    // The QR image bytes travel as hex; a null or empty array becomes a null
                    // field. A caller can send this string back as "data" for qrcodeShare.
                    pArgument.put("qrcode", byteArrayToHex(appInvitationData.getQrcode()));
                    // Each Campaign
                    List<C2SModuleArgument> pEachCampaignList = new LinkedList<C2SModuleArgument>();
                    // Each campaign becomes a map; a missing item JSON becomes "" so the "item"
                    // key is always present.
                    for(Promotion.AppInvitationCampaign data : appInvitationData.getEachCampaignList()) {
                        C2SModuleArgument pCampaign = new C2SModuleArgument();
                        pCampaign.put("title", data.getTitle());
                        pCampaign.put("desc", data.getDescription());
                        pCampaign.put("imgURL", data.getImageUrl());
                        pCampaign.put("order", data.getOrder());

                        C2SModuleArgument pItem = new C2SModuleArgument();
                        JSONObject item = data.getItem();
                        if(item != null) {
                            try {
                                Iterator<String> i = item.keys();
                                while(i.hasNext()) {
                                    String key = i.next();
                                    // A JSONException stops the copy midway and keeps the keys
                                    // already copied; the partial map is still attached.
                                    pItem.put(key, item.get(key));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            pCampaign.put("item", pItem);
                        } else {
                            pCampaign.put("item", "");
                        }

                        pCampaign.put("count", data.getCount());
                        pCampaign.put("limit", data.getLimit());

                        pEachCampaignList.add(pCampaign);
                    }
                    pArgument.put("eachCampaigns", pEachCampaignList);
                    // Stage Campaign
                    List<C2SModuleArgument> pStageCampaignList = new LinkedList<C2SModuleArgument>();
                    // Stage campaigns are converted exactly like each campaigns, into the
                    // "stageCampaigns" list.
                    for(Promotion.AppInvitationCampaignStage data : appInvitationData.getStageCampaignList()) {
                        C2SModuleArgument pCampaign = new C2SModuleArgument();
                        pCampaign.put("title", data.getTitle());
                        pCampaign.put("desc", data.getDescription());
                        pCampaign.put("imgURL", data.getImageUrl());
                        pCampaign.put("order", data.getOrder());

                        C2SModuleArgument pItem = new C2SModuleArgument();
                        JSONObject item = data.getItem();
                        if(item != null) {
                            try {
                                Iterator<String> i = item.keys();
                                while(i.hasNext()) {
                                    String key = i.next();
                                    pItem.put(key, item.get(key));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            pCampaign.put("item", pItem);
                        } else {
                            pCampaign.put("item", "");
                        }

                        pCampaign.put("count", data.getCount());
                        pCampaign.put("limit", data.getLimit());

                        pStageCampaignList.add(pCampaign);
                    }
                    pArgument.put("stageCampaigns", pStageCampaignList);

                    C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionAcquisition, pArgument, null);

                } else {
                    String error = apiResult.getErrorMessage() + "(" + apiResult.getErrorCode() + ")";
                    // Unlike senderInfo, this failure path passes a null argument and uses
                    // FailOperation.
                    C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionAcquisition, null, new C2SModuleError(error, Code.FailOperation));
                }
            }
        });
        return new C2SModuleError();
    }

    /**
     * Requires campaignType and bannerType and returns InvalidArg when either is empty. It passes
     * its own callback to getBannerInfo, so it does not depend on callType or the shared
     * FnMercuryCB. Both types are echoed in every result.
     */
    public static C2SModuleError GetBannerInfo(C2SModuleArgument arg, final C2SModuleCompletionHandler handler)
    {
    	if (arg == null) arg = new C2SModuleArgument();	    
    	C2SModuleCompletionHandler completionHandler = handler;
	    if (completionHandler == null) {
	    	completionHandler = new C2SModuleCompletionHandler () {
            @Override
            public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
                delegate.C2SModuleResult(C2SModuleApi.PromotionGetBannerInfo, argument, error);
            }};
			}		

    	final String campaignType = arg.getString("campaignType");
    	final String bannerType = arg.getString("bannerType");
    	// Validation runs after the default handler is built but before the push, so an InvalidArg
    	// return leaves no handler behind.
    	if(TextUtils.isEmpty(campaignType)) {
    		return  new C2SModuleError("CampaignType is missing", Code.InvalidArg);
    	} 
    	if(TextUtils.isEmpty(bannerType)) {
    		return  new C2SModuleError("bannerType is missing", Code.InvalidArg);
    	} 

		C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionGetBannerInfo, completionHandler);
		C2SModule.promotion.libMercury.getBannerInfo(campaignType, bannerType, new Mercury.MercuryCBWithData() {        		
			@Override
			public void mercuryCallBackWithData(int result, String data) {
				if(result == 0) {
					C2SModuleArgument pArgument = new C2SModuleArgument();
					pArgument.put("campaignType", campaignType);
					pArgument.put("bannerType", bannerType);
					try {
						// Throws JSONException when data is not a JSON object or lacks
						// "bannerinfo"; the catch then pops with an error, still carrying both
						// types.
						pArgument.put("data", new JSONObject(data).getString("bannerinfo"));
						C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionGetBannerInfo, pArgument, null);
					} catch (JSONException e) {
						e.printStackTrace();						
						C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionGetBannerInfo, pArgument, 
    							new C2SModuleError("Mercury data error.", Code.FailOperation));
					}
				}
				else {
					C2SModuleArgument pArgument = new C2SModuleArgument();
					pArgument.put("campaignType", campaignType);
					pArgument.put("bannerType", bannerType);
					C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionGetBannerInfo, pArgument, 
							new C2SModuleError("Mercury data error.", Code.FailOperation));					
				}
		    }
		});	    
		return new C2SModuleError();
    }
	
	/**
	 * Handles "badge" and "view" requests by setting the shared static state and starting a
	 * Mercury request. A type other than these two pushes nothing, starts nothing and still
	 * returns the no-argument error.
	 */
	public static C2SModuleError Info(C2SModuleArgument arg, final C2SModuleCompletionHandler handler)
	{
	    if (arg == null) { 
	    	arg = new C2SModuleArgument();
	    }	    
	    C2SModuleCompletionHandler completionHandler = handler;
	    if (completionHandler == null) {
	    	completionHandler = new C2SModuleCompletionHandler () {
            @Override
            public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
                delegate.C2SModuleResult(C2SModuleApi.PromotionInfo, argument, error);
            }};
		}
	    
	    if (C2SModule.social.vid == null) {
        return new C2SModuleError("virtual id is missing", Code.NeedLogin);
	    }
	    String type = arg.getString("type");
	    // Saved so that an unrecognised viewId name can put callType back before returning
	    // InvalidArg.
	    String prevCallType = callType;

	    if ("badge".equals(type)) {
	    	callType = CALL_TYPE_BADGE_INFO;	    			
            // A nonzero integer viewId is a custom web view id; zero falls through to reading
            // viewId as a view name.
            int viewId = arg.getInteger("viewId");

		    if (viewId != 0) {
	    		showType = "customWebview";
		    	badgeType = viewId;
		    }
		    else {
		    	String showViewId = arg.getString("viewId");

			    // Badge names map to codes as follows: fullBanner to -20; main, notice and event
			    // all to -21 with showType "main"; noticeOnly to -22. So a badge for "event" is
			    // reported with viewId "main".
			    if ("fullBanner".equals(showViewId)) {
		    		viewId = -20;
		    		showType = "fullBanner";
		    		badgeType = viewId;
			    }
			    else if ("main".equals(showViewId)) {
		    		viewId = -21;
		    		showType = "main";
		    		badgeType = viewId;
			    }
			    else if ("notice".equals(showViewId)) {
		    		viewId = -21;
		    		showType = "main";
		    		badgeType = viewId;
			    }
			    else if ("event".equals(showViewId)) {
		    		viewId = -21;		    		
		    		showType = "main";
		    		badgeType = viewId;
			    }
			    else if ("noticeOnly".equals(showViewId)) {
		    		viewId = -22;
		    		showType = "noticeOnly";
		    		badgeType = viewId;    	
			    }			    
			    else {
				    // Only callType needs restoring, since no branch touched showType or badgeType
				    // before reaching here.
				    callType = prevCallType;
				    return new C2SModuleError("type is missing", Code.InvalidArg);
			    }
		    }
	    	// The badge answer comes back through FnMercuryCB, routed by callType badgeInfo, which
	    	// pops this handler.
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, completionHandler);
			C2SModule.promotion.libMercury.mercuryGetBadge(viewId);					    
	    }
	    else if ("view".equals(type)) {
	    	// View info uses mercuryGetCustomViewInfo with the user's uid. Named views map
	    	// fullBanner to -11, notice to -12, event to -13 and noticeOnly to -16, and the
	    	// reply's viewId is the name.
	    	callType = CALL_TYPE_VIEW_INFO;	    	
	    	String uid = C2SModule.social.uid;
		    int viewId = arg.getInteger("viewId");

		    // For a custom id, badgeType holds the id so FnMercuryCBWithData reports the number
		    // rather than "customWebview".
		    if (viewId != 0) {
		    	showType = "customWebview";
		    	badgeType = viewId;
		    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, completionHandler);
		    	C2SModule.promotion.libMercury.mercuryGetCustomViewInfo(uid, viewId, new FnMercuryCBWithData());
		    }
		    else {
		    	String showViewId = arg.getString("viewId");

			    if ("fullBanner".equals(showViewId)) {
		    		showType = "fullBanner";
		    		C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, completionHandler);
					C2SModule.promotion.libMercury.mercuryGetCustomViewInfo(uid, -11, new FnMercuryCBWithData());
			    }
			    else if ("notice".equals(showViewId)) {
			    	showType = "notice";
		    		C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, completionHandler);
					C2SModule.promotion.libMercury.mercuryGetCustomViewInfo(uid, -12, new FnMercuryCBWithData());
			    }
			    else if ("event".equals(showViewId)) {
			    	showType = "event";
			    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, completionHandler);
					C2SModule.promotion.libMercury.mercuryGetCustomViewInfo(uid, -13, new FnMercuryCBWithData());
			    }
			    else if ("noticeOnly".equals(showViewId)) {
			    	showType = "noticeOnly";
			    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionInfo, completionHandler);
					C2SModule.promotion.libMercury.mercuryGetCustomViewInfo(uid, -16, new FnMercuryCBWithData());
			    }			    
			    else {
				    callType = prevCallType;
				    return new C2SModuleError("type is missing", Code.InvalidArg);
			    }				    
		    }	    	
	    }
	    
	    return new C2SModuleError();
	}
	
	/**
	 * Most types push a handler and open a Mercury view through mercuryShowEx, with the view id
	 * chosen by type and the forced flag. "review" and "reviewEx" push nothing, and "offerwall" is
	 * answered by FnOfferwallCB.
	 */
	public static C2SModuleError Show(C2SModuleArgument arg, final C2SModuleCompletionHandler handler)
	{		
	    if (arg == null) { 
	    	arg = new C2SModuleArgument();
	    }	    
	    C2SModuleCompletionHandler completionHandler = handler;
	    if (completionHandler == null) {
	    	completionHandler = new C2SModuleCompletionHandler () {
            @Override
            public void onComplete(C2SModuleArgument argument, C2SModuleError error) {
                delegate.C2SModuleResult(C2SModuleApi.PromotionShow, argument, error);
            }};
		}
	    
	    if (C2SModule.social.vid == null) {
	        return new C2SModuleError("virtual id is missing", Code.NeedLogin);
	    } 
		String type = arg.getString("type");
		boolean forced = arg.getBoolean("forced"); 
		String addInfo = arg.getString("additionalInfo");
		arg.getString("fullBanner");
		boolean onGameWindow = arg.getBoolean("onGameWindow");
		
		// Drop line breaks that lie outside double-quoted sections
		if (addInfo != null && addInfo.contains("\n")) {
			StringBuffer sb = new StringBuffer(addInfo);
			StringBuffer newSb = new StringBuffer();
			// count is the number of quote characters seen so far, including the current
			// character, and a newline is kept only while that count is odd. For {\n"k":"a\nb"\n}
			// the first and last newlines are dropped and the one inside "a\nb" is kept.
			int count = 0;
			for (int i = 0; i < sb.length(); i++) {
				if (sb.toString().substring(i, i + 1).equals("\"")) {
					count++;
				}
				boolean checkLine = sb.toString().substring(i, i + 1).equals("\n");
				if (count % 2 == 0 && checkLine) {
					continue;
				}
				
				newSb.append(sb.charAt(i));
			}
			addInfo = newSb.toString();
		}
		
		// callType is set before the type check. The final else restores the previous value when
		// the type is unknown.
		String prevCallType = callType;
		// Set before the branches because each branch may start a request whose callback reads
		// callType.
		callType = CALL_TYPE_SHOW;		
	    
	    if ("notice".equals(type)) {
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);	    	
	    	showType = "notice";
		    // The forced flag selects a different view id for notice, event and noticeOnly: -14 or
		    // -12, -15 or -13, -17 or -16.
		    if (forced == true) {
		    	mercuryShowEx(C2SModule.social.uid, -14, addInfo, onGameWindow);
		    }	
		    else {
		    	mercuryShowEx(C2SModule.social.uid, -12, addInfo, onGameWindow);
		    }	    			    			    
	    }
	    else if ("event".equals(type)) {
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);
			showType = "event";
	    	if (forced == true) { 
				mercuryShowEx(C2SModule.social.uid, -15, addInfo, onGameWindow);
			}
		    else  {
		    	mercuryShowEx(C2SModule.social.uid, -13, addInfo, onGameWindow);
		    }			    
	    }
	    else if ("fullBanner".equals(type)) {	        
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);	    	
	    	showType = "fullBanner";
	    	Mercury libMercury = C2SModule.promotion.libMercury;
	    	// The image loader state comes from initialize with useImageBanner: true selects -11,
	    	// false selects -9, the id fullBannerLegacy always uses.
	    	if(Mercury.getImageLoaderInitState() == false) {
				mercuryShowEx(C2SModule.social.uid, -9, addInfo, onGameWindow);
	    	}
	    	else {
				mercuryShowEx(C2SModule.social.uid, -11, addInfo, onGameWindow);
	    	}
	    }
	    else if ("fullBannerLegacy".equals(type)) {	      
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);	    	
	    	showType = "fullBanner";
			mercuryShowEx(C2SModule.social.uid, -9, addInfo, onGameWindow);
	    }
	    else if ("noticeOnly".equals(type)) {
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);	    	
	    	showType = "noticeOnly";
	    	if (forced == true) 
		    	mercuryShowEx(C2SModule.social.uid, -17, addInfo, onGameWindow);
		    else
		    	mercuryShowEx(C2SModule.social.uid, -16, addInfo, onGameWindow);
	    }
	    else if ("customWebview".equals(type)) {	      
	        // The caller's numeric viewId is passed to Mercury unchanged; if reading queryData
	        // throws, an empty string is used.
	        int showViewId = arg.getInteger("viewId");
	        String queryData = null;
	        try {
	        		queryData = arg.getString("queryData");
	        }
	        catch (Exception e) {
	        		e.printStackTrace();
	        		queryData = "";
	        }
	        C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);	    	
	    	showType = "customWebview";
	        if (TextUtils.isEmpty(queryData) == true) {
	       		mercuryShowEx(C2SModule.social.uid, showViewId, addInfo, onGameWindow); 
		    }	
	        else {
	        		mercuryShowEx(C2SModule.social.uid, showViewId, addInfo, onGameWindow);
		    }
	    }
	    else if ("review".equals(type)) {	    	
    	    // No handler is pushed for the review popup; this matches FnMercuryCB, which skips its
    	    // error pop when showType is "review". uid, vid and did are captured before the
    	    // Runnable is posted to the UI thread.
    	    final String uid = C2SModule.social.uid;
    	    final String vid = C2SModule.social.vid;
    		final String did = ActiveUser.getDID();
	    	showType = "review";	    	
    	    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	C2SModule.promotion.libMercury.showReviewPopup(uid, vid, did);
                }
            });	          
	    }
	    else if ("reviewEx".equals(type)) {	    	
    	    // Like "review", the native review popup pushes no handler.
    	    final String uid = C2SModule.social.uid;
    	    final String vid = C2SModule.social.vid;
    		final String did = ActiveUser.getDID();
    		showType = "reviewEx";    		
    	    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	C2SModule.promotion.libMercury.showNativeReviewPopup(uid, vid, did);
                }
            });	          
	    }
	    else if ("moreGames".equals(type)) {
	    	// Unlike the review popups, moreGames pushes a handler, and FnMercuryCB pops it when
	    	// the popup reports a result.
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);	    		    	
	    	final String uid = C2SModule.social.uid;
    	    final String vid = C2SModule.social.vid;
    		final String did = ActiveUser.getDID();
	    	showType = "moreGames";	    	
    	    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	C2SModule.promotion.libMercury.showMoregamesPopup(uid, vid, did);
                }
            });	          
	    }	    
	    else if ("offerwall".equals(type)) {
	    	// showType is left unchanged here; the close result comes through FnOfferwallCB, which
	    	// labels it "offerwall" itself.
	    	C2SModule.completionHandlerList.Push(C2SModuleApi.PromotionShow, completionHandler);
	        try {
	        		arg.getString("queryData");
	        }
	        catch (Exception e) {
	        		e.printStackTrace();
	        }
	        C2SModule.promotion.libOfferwall.showEx(addInfo);	        
	    }
	    else {
		    // Undoes the early callType assignment, so that a pending callback from an earlier
		    // call is still routed by its own type.
		    callType = prevCallType;
		    return new C2SModuleError("type is missing", Code.InvalidArg);
	    }			        
		return new C2SModuleError();
	}
   
	/**
	 * onGameWindow selects mercuryShowExOnGameWindow; otherwise the regular mercuryShowEx is used
	 * with the same uid, view id and extra info.
	 */
	private static void mercuryShowEx(String uid, int viewId, String addInfo, boolean useGameWindow) {
		if(useGameWindow == true) {
			C2SModule.promotion.libMercury.mercuryShowExOnGameWindow(uid, viewId, addInfo); 
		}
		else {
			C2SModule.promotion.libMercury.mercuryShowEx(uid, viewId, addInfo);
		}
	}
	
	/**
	 * Maps a Mercury result code to its name as listed below; any unlisted code yields an empty
	 * string.
	 */
	private String getStringMercuryResult(final int result)
	{
		String ret = "";
	    
	    switch(result) {
		    case 1:
		    	 ret = "MERCURY_FULL_BANNER_OPENED";	
		    	 break;
		    case 2:
		    	 ret = "MERCURY_FULL_BANNER_CLOSED";
		    	 break;
		    case 3:
		    	 ret = "MERCURY_MAIN_PAGE_OPENED";
		    	 break;
		    case 4:
		    	 ret = "MERCURY_MAIN_PAGE_CLOSED";	
		    	 break;
		    case 5:
		    	 ret = "MERCURY_NOTICE_ONLY_OPENED";
		    	 break;
		    case 6:
		    	 ret = "MERCURY_NOTICE_ONLY_CLOSED";
		    	 break;
		    case 7:
		    	 ret = "MERCURY_CUSTOM_OPENED";
		    	 break;	    
		    case 8:
		    	 ret = "MERCURY_CUSTOM_CLOSED";		    
		    	 break;		    	   
		    case 16:  
		    	 ret = "MERCURY_NETWORK_DISCONNECTED";		    	 
		    	 break;
		    default:
	       		break;    	   	   
	    }
	    return ret;
	}
	
	/**
	 * Maps an Offerwall result code to its name as listed below; any unlisted code yields an empty
	 * string.
	 */
	private String getStringOfferwallResult(final int result)
	{
		String ret = "";
	    
	    switch(result) {
		    case -11:
		    	 ret = "OFFERWALL_OPEN";
		    	 break;
		    case -12:
		    	 ret = "OFFERWALL_CLOSE";
		    	 break;
		    case -13:
		    	 ret = "OFFERWALL_NETWORK_DISCONNECT";
		    	 break;
		    case -14:
		    	 ret = "OFFERWALL_ACTIVATION";	
		    	 break;
		    case -15:
		    	 ret = "OFFERWALL_DEACTIVATION";	
		    	 break;		    		    		    	 
		    default:
	    	   break;    	   	   
	    }
	    return ret;
	}
	
	/**
	 * Offerwall callback registered in initialize. Code -13 pops PromotionShow with an error on
	 * the calling thread, and -12 pops a close result on the UI thread. Codes -14 and -15 go to
	 * the delegate directly, leaving the handler pushed for the close result; other codes are
	 * ignored.
	 */
	private class FnOfferwallCB implements Offerwall.OfferwallCB {
		    public FnOfferwallCB() {
			}

			@Override
	        public void offerwallCallBack(final int result) 
	    {   	
	    		switch(result) {
	    			case -13: 
	    				C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, null, new C2SModuleError("MERCURY_NETWORK_DISCONNECT", Code.FailOperation));
	    				break;
	            
    				case -14:
	    			case -15:  
    			    	HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {        		
    			    		@Override
    						public void run() {
	        			    		C2SModuleArgument arg = new C2SModuleArgument();
	        			    		// Here offerwallState is the raw result code, -14 or -15,
	        			    		// whereas the -12 branch reports getOfferwallState().
	        			    		arg.put("offerwallState", result);	            	
	        			    		C2SModule.delegate.C2SModuleResult(C2SModuleApi.PromotionShow, arg, null);                        			    			
	        	    			}
	        	    		});	        	    	
	    				break;
	    			case -12: 
	    				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {        		
    			    		@Override
    						public void run() {
    			    			C2SModuleArgument arg = new C2SModuleArgument();
    			    			arg.put("type", "offerwall");	
    			    			Offerwall libOfferwall = (C2SModule.promotion != null) ? C2SModule.promotion.libOfferwall : null;
    			    			if(libOfferwall != null) {
    			    				arg.put("offerwallState", libOfferwall.getOfferwallState());
    			    			}
    		    				C2SModule.completionHandlerList.Pop(C2SModuleApi.PromotionShow, arg, null);                        			    			
    		        		}
    		        	});    			    			
	    				break;				    			
		    	}	        
	    }   
	}
	
    /**
     * Returns null for null or empty input, or when any step throws. Odd-length input is
     * left-padded with "0", so "abc" becomes "0abc", giving the bytes 0x0a and 0xbc.
     */
    static byte[] hexToByteArray(String hex) {
        if(hex == null || hex.length() == 0) {
            return null;
        }

        byte[] ba = null;     
        if(hex.length() % 2 != 0) {
            hex = "0" + hex;
        }

        try {
            ba = new byte[hex.length() / 2];
            for(int i = 0, j = 0; i < hex.length(); i++) {
                // i advances twice per pair, once here and once in the loop header. For "1f": 1
                // shifted left by 4 gives 16, plus 15 gives 31.
                int c = Character.digit(hex.charAt(i++), 16) << 4;
                c += Character.digit(hex.charAt(i), 16);
                ba[j++] = (byte) c;
            }
        } catch(Exception e) {
            return null;
        }

        return ba;
    }

    /**
     * Returns null for null or empty input, and otherwise two lowercase hex digits per byte, so
     * the result's length is twice the array's.
     */
    static String byteArrayToHex(byte[] ba) {
        if(ba == null || ba.length == 0) {
            return null;
        }

        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;

        for(int x = 0; x < ba.length; x++) {              
            // Masking with 0xff stops negative bytes from sign-extending: byte -1 gives "0ff",
            // trimmed to "ff", and byte 5 gives "05".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);  
            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();  
    }

    
}
