/*
 * Connects a host's in-app purchase calls to the InApp library and reports results either through
 * a per-call completion handler or through the shared module delegate. Static entry points
 * (Purchase, Finish, Prepare, Restore, RequestBalance) take a JSON string, parsed with gson into a
 * C2SModuleArgument, or an argument object directly. A null handler is swapped for one that
 * forwards to the delegate. They act on the instance held in C2SModule.inapp, whose initialize
 * must run first so that helper and the billing target are set. The library answers asynchronously
 * through the inner FnIapCB, which builds outputs and per-target receipts and posts them to the UI
 * thread. Shared state includes the static completionHandler, replaced by Purchase, Prepare and
 * Restore, and the googlePlay_Lebi flag that gates Prepare and RequestBalance.
 */
package com.daldavel.module;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.daldavel.module.helper.C2SModuleInappHelper;
import com.daldavel.module.inapp.InApp;
import com.daldavel.module.inapp.InAppCallback;
import com.daldavel.module.inapp.SelectTargetCallback;
import com.galvivo.HiveActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is reached through C2SModule.inapp by the static methods, so the static API only
 * works on the instance stored there, not on other instances created separately.
 */
public class C2SModuleInapp extends C2SModule {

	/**
	 * Assigned only in initialize, and replaced on every initialize call; Purchase and Restore
	 * read it through C2SModule.inapp.helper, so initialize must have run on that instance before
	 * either is called.
	 */
	private C2SModuleInappHelper helper;
	/**
	 * Static and shared by every call: Purchase, Prepare and Restore overwrite it with a non-null
	 * handler, and the FnIapCB callbacks read it when they run on the UI thread, so the most
	 * recently stored handler receives the result.
	 */
	public static C2SModuleCompletionHandler completionHandler;
	
	/**
	 * Built in the constructor with the activity that is most recent at that moment and a fresh
	 * FnIapCB, so all library events for this instance come back through that one callback object.
	 */
	public com.daldavel.module.inapp.InApp libInApp = null;
	public boolean asyncInitialize = false;
	/**
	 * Set to true only when the helper reports target 99 in initialize and never cleared here;
	 * Prepare and RequestBalance return NotSupported unless it is true.
	 */
	public boolean googlePlay_Lebi = false;

	public C2SModuleInapp() {
		libInApp = new InApp(HiveActivity.INSTANCE.getRecentActivity(), new FnIapCB());
	}

	// JSON string entry points: an empty string means no argument

	public static C2SModuleError Finish(String json) {
		// A null or empty string means no argument; the argument overload then substitutes an
		// empty C2SModuleArgument. Malformed JSON returns InvalidJsonFormat with the parser's
		// message, and the inapp call is never made.
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		// A null handler here makes the argument overload install its own handler that reports to
		// the delegate under InappFinish.
		return Finish(param, null);
	}

	public static C2SModuleError Prepare(String json) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		// Results without a handler go to the delegate under InappPrepare once the argument
		// overload substitutes its default handler.
		return Prepare(param, null);
	}

	public static C2SModuleError Purchase(String json) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		// With a null handler, the purchase result is reported to the delegate under InappPurchase
		// by the default handler that Purchase installs.
		return Purchase(param, null);
	}

	public static C2SModuleError RequestBalance(String json) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		// With no handler, the balance result reaches the delegate under InappRequestBalance.
		return RequestBalance(param, null);
	}

	public static C2SModuleError Restore(String json) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		// With no handler, each restored item and the final end-of-restore call go to the delegate
		// under InappRestore.
		return Restore(param, null);
	}

	/**
	 * Parsing here matches the single-argument Finish(String); only the handler differs, and it is
	 * passed through unchanged.
	 */
	public static C2SModuleError Finish(String json, C2SModuleCompletionHandler handler) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		return Finish(param, handler);
	}

	/**
	 * Same JSON rules as the other string overloads; a parse failure returns before
	 * completionHandler is touched, so the previously stored handler stays in place.
	 */
	public static C2SModuleError Prepare(String json, C2SModuleCompletionHandler handler) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		return Prepare(param, handler);
	}

	/**
	 * A parse failure returns InvalidJsonFormat before the login check in Purchase runs.
	 */
	public static C2SModuleError Purchase(String json, C2SModuleCompletionHandler handler) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		return Purchase(param, handler);
	}

	/**
	 * The handler given here is used only for this balance request; it is never stored in the
	 * static completionHandler.
	 */
	public static C2SModuleError RequestBalance(String json, C2SModuleCompletionHandler handler) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		return RequestBalance(param, handler);
	}

	/**
	 * JSON parsing and its failure path match the other string overloads; the handler is forwarded
	 * to Restore, which stores it.
	 */
	public static C2SModuleError Restore(String json, C2SModuleCompletionHandler handler) {
		C2SModuleArgument param;
		if (json != null && !json.isEmpty()) {
			try {
				param = C2SModule.gson.fromJson(json, C2SModuleArgument.class);
			} catch (Exception e) {
				return new C2SModuleError(e.getMessage(), C2SModuleError.Code.InvalidJsonFormat);
			}
		} else {
			param = null;
		}
		return Restore(param, handler);
	}

	/**
	 * These argument-only overloads pass a null handler, so each result goes to the delegate
	 * through the default handler the two-argument form installs.
	 */
	public static C2SModuleError Finish(C2SModuleArgument param) {
		return Finish(param, null);
	}

	public static C2SModuleError Prepare(C2SModuleArgument param) {
		return Prepare(param, null);
	}

	public static C2SModuleError Purchase(C2SModuleArgument param) {
		return Purchase(param, null);
	}

	public static C2SModuleError RequestBalance(C2SModuleArgument param) {
		return RequestBalance(param, null);
	}

	public static C2SModuleError Restore(C2SModuleArgument param) {
		return Restore(param, null);
	}

	/**
	 * initialize document
	 * 
	 *  - Must be called before the other inapp functions.
	 *  
	 * parameter
	 *  	showLog (option) : logging for debug. Can take 'true', 'false'
	 *  	useStaging (option) : using staging server for debug. Can 'true', 'false'
	 *  	inappId (option) : inapp id. Default value = AppInfo app id.
	 *  	autoVerify (option) : passed to the inapp library initialize. Can take 'true', 'false'
	 *  	pidList (require) : pid list to call from purchase function.
	 *  
	 * Usage of output error code
	 * {_ 
	 * InvalidArg				: pid list is empty
	 *  -}
	 * 
	 * @discussion
	 *  - inapp initialize 를 시킨다.
	 */
	
	public C2SModuleError initialize(C2SModuleArgument param) {

		// Starts from the app id in C2SModuleAppInfo and is overridden whenever the argument has
		// an inappId key.
		String appID = C2SModuleAppInfo.getInstance().getAppId();
		
	    if (param.containsKey("inappId"))
	       appID = param.getString("inappId");
		
		boolean showLog = param.getBoolean("showLog");
		boolean useStaging = param.getBoolean("useStaging");
		boolean autoVerify = param.getBoolean("autoVerify");
	    
		String[] pidList = null;
		// pidList must arrive as an Object[]; any other non-null type makes the cast throw.
		// Copying stops at the first element that is not a String and leaves the later slots null,
		// so ["a", 3, "b"] becomes ["a", null, null].
		Object[] objectList = (Object[])param.getObject("pidList");
		if (objectList != null ) {
			pidList = new String[objectList.length];
			int index = 0;
			for (Object obj : objectList) {
				if( !(obj instanceof String))
					break;
		        
		        pidList[index] = (String)obj;
		        ++ index;
		    }
		}
	        
		// Only an absent pidList is rejected; an empty array passes the check and is handed on as
		// a zero-length list.
		if (pidList == null) {
	        	return new C2SModuleError("pid list is empty", C2SModuleError.Code.InvalidArg);
	    	}
		
		// Logging and the test server are configured before iapInitialize, so they already apply
		// to the initialization call below.
		libInApp.setLogged(showLog);
	    
		if (useStaging) {
			libInApp.iapUseTestServer();
		}

		helper = new C2SModuleInappHelper(param);

	    C2SModuleError error = new C2SModuleError();
	    
	    // getTarget receives the error object, and a return of -1 makes initialize return that
	    // same object without initializing the library.
	    int target = helper.getTarget(error);
	    
		Log.e("Social init " , "target : "+target);
		
	    if (-1 == target)
	        return error;

	    // 99 selects Google Play with LEBI targeting
	    if (99 == target) {
	        // Target 99 is rewritten to 15 for both the library and the helper, while
	        // googlePlay_Lebi keeps track of the mode. The helper update goes through
	        // C2SModule.inapp, so it only reaches this.helper when this instance is the one stored
	        // there.
	        googlePlay_Lebi = true;
	        target = 15;
	        C2SModule.inapp.helper.setInappTarget(15);
	    }
	    
	    asyncInitialize = false;
	    
	    // Initialization is only handed to the library here; initialize reports success as soon as
	    // the call returns.
	    libInApp.iapInitialize(target, pidList, appID, autoVerify);

	    return  new C2SModuleError();
	}
	
	/**
	 * The library calls these methods on its own threads. Each method marshals its result to the
	 * UI thread through runOnUiThread on the activity that is most recent at callback time. The
	 * type of st_value depends on the event: ItemList[] for item lists, String[] for purchase and
	 * restore successes, and ErrorStateValue for failures.
	 */
	private class FnIapCB implements InAppCallback {
		
		@Override
		public void GET_ITEM_LIST(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {
			
			InAppCallback.ItemList[] itemList = (InAppCallback.ItemList[]) st_value;
			
			final int size = itemList.length;
			// An empty item list reports InvalidArg with null output. This result goes to the
			// delegate under InappDescription only, never to completionHandler.
			if (0 == size)
			{
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
	               public void run() {
	            	   //callback
	            	   C2SModuleArgument output = null;
	            	   C2SModuleError error = new C2SModuleError("item list is empty", C2SModuleError.Code.InvalidArg);
						delegate.C2SModuleResult(C2SModuleApi.InappDescription, output, error);                   
	               }
	            });
				return;
			}
				
			// Each library item becomes one argument with six keys, and the list keeps the order
			// in which the library delivered the items.
			ArrayList<C2SModuleArgument> outputArgList = new ArrayList<C2SModuleArgument>();
			for( int itemIdx=0; itemIdx<size; itemIdx++ )
			{
				C2SModuleArgument outputArg = new C2SModuleArgument();
				outputArg.put("pid", itemList[itemIdx].productID);
				outputArg.put("formattedString", itemList[itemIdx].formattedString);
				outputArg.put("localizedDescription", itemList[itemIdx].localizedDescription);
				outputArg.put("localizedTitle", itemList[itemIdx].localizedTitle);
				outputArg.put("currencyCode", itemList[itemIdx].currencyCode);
				outputArg.put("amountMicros", itemList[itemIdx].amountMicros);
				
				outputArgList.add(outputArg);
			}
			
			if( tracking != null && 15 != C2SModule.inapp.libInApp.getBillingTargetNumber() )
			{
				C2SModule.inapp.libInApp.getBillingTargetNumber();
			}
			
			final C2SModuleArgument output = new C2SModuleArgument();
			// The list is stored as an Object[] under "list"; the array is presized to the item
			// count.
			output.put("list", (Object[])outputArgList.toArray(new Object[size]));
			
			// A successful list also goes to the delegate only, whatever handler is currently
			// stored.
			HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
					public void run() {
						delegate.C2SModuleResult(C2SModuleApi.InappDescription, output, null);
					}
				});
		}

		@Override
		public void BUY_SUCCESS(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {
			
			C2SModuleArgument output = new C2SModuleArgument();
		    output.put("pid", pid);
		    output.put("quantity", quantity);
		    output.put("additionalInfo", additional_info);
		    output.put("transactionId", additional_info);
		    
		    C2SModuleArgument receipt = new C2SModuleArgument();
		    
		    // Element 0 of the String[] is parsed as the billing target number, and each case
		    // copies that target's fields from fixed positions. For example, "15" copies positions
		    // 35 and 36 into GOOGLEPLAY_RECEIPT and GOOGLEPLAY_SIGNATURE. A target with no case
		    // leaves the receipt without store fields, and a non-numeric element 0 throws
		    // NumberFormatException out of the callback.
		    switch( Integer.parseInt(((String [])st_value)[0]) )
            {
                case 8://ENUM_LEBI
                	receipt.put( "LEBI_BILLINGNUM", ((String [])st_value)[12] );
                    break;
                case 9://ENUM_PLASMA
                	//setting receipt
                	receipt.put( "PLASMA_PAYMENTID", ((String [])st_value)[13] );
                	receipt.put( "PLASMA_PURCHASEID", ((String [])st_value)[14] );
                	receipt.put( "PLASMA_ITEMID", ((String [])st_value)[15] );
                	receipt.put( "PLASMA_VERIFYURL", ((String [])st_value)[16] );
                	receipt.put( "PLASMA_PARAM1", ((String [])st_value)[17] );
                	receipt.put( "PLASMA_PARAM2", ((String [])st_value)[18] );
                	receipt.put( "PLASMA_PARAM3", ((String [])st_value)[19] );
                	receipt.put( "PLASMA_PURCHASEDATE", ((String [])st_value)[20] );
                    break;
                case 5://ENUM_THIRDPARTY
                	receipt.put( "THIRDPARTY_ADDITIONALINFO", ((String [])st_value)[9] );
                    break;
                case 2://ENUM_TSTORE
                	//setting receipt
                	receipt.put( "TSTORE_TRANSACTION", ((String [])st_value)[4] );
                    break;
                case 10://ENUM_AMAZON
                	//setting receipt
                	receipt.put( "AMAZON_PRODUCTID", ((String [])st_value)[21] );
                	receipt.put( "AMAZON_USERID", ((String [])st_value)[22] );
                	receipt.put( "AMAZON_RECEIPTID", ((String [])st_value)[23] );
                	receipt.put( "AMAZON_REQUESTID", ((String [])st_value)[24] );
                	receipt.put( "AMAZON_MARKETPLACE", ((String [])st_value)[40] );
                    break;
                case 16://ENUM_GALAXYSTORE
                	receipt.put( "GALAXYSTORE_TRANSACTION", ((String [])st_value)[42] );
                    break;
                case 15://ENUM_GOOGLEPLAY
                	//setting receipt
                	receipt.put( "GOOGLEPLAY_RECEIPT", ((String [])st_value)[35] );
                	receipt.put( "GOOGLEPLAY_SIGNATURE", ((String [])st_value)[36] );
                    break;
            }
            
            try
            {
            	// Position 46 is read inside the try, so an array shorter than 47 elements only
            	// prints a stack trace and the receipt has no BYPASS_INFO. A null or empty value
            	// is stored as "".
            	String str_bypassinfo = ( TextUtils.isEmpty(((String [])st_value)[46]) ? "" : ((String [])st_value)[46] );
				receipt.put( "BYPASS_INFO", str_bypassinfo);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            // The receipt is nested under "receipt" as its own argument, so the caller reads store
            // fields from output.receipt rather than from the top level.
            output.put( "receipt", receipt );
            
            
            // order id lookup; the value is not used
            if( Integer.parseInt(((String [])st_value)[0] ) == 15 )
            {
            	try
    			{
            		String receipt_string = (String) receipt.getObject("GOOGLEPLAY_RECEIPT");
	                if( !TextUtils.isEmpty(receipt_string) )
					{
	                	String orderID = null;
	                	JSONObject jsonObj = new JSONObject(receipt_string);
	                	if( jsonObj.isNull("orderId") )
	                		orderID = jsonObj.getString("purchaseToken");
	                	else
	                		orderID = jsonObj.getString("orderId");
					}
    			}
                catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
            }
            else if( Integer.parseInt(((String [])st_value)[0]) == 2 )
            {
            	try
    			{
            		String receipt_string = (String) receipt.getObject("TSTORE_TRANSACTION");
            		if( !TextUtils.isEmpty(receipt_string) )
					{
            			JSONObject jsonObj = new JSONObject(receipt_string);
            			String orderID = jsonObj.getJSONObject("result").getString("txid");
					}
			
    			}
                catch (JSONException e)
    			{
    				e.printStackTrace();
    			}
            }
            
            // When the inherited tracking object is present, it records the purchased pid before
            // the result is posted.
            if( tracking != null )
            {
            	tracking.setItemPid(pid);
            }
            
            final C2SModuleArgument fnal_output = output;
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The handler is checked when the Runnable runs on the UI thread, not when it
					// was posted, so a handler stored by a later call in between receives this
					// result.
					if (null != completionHandler)
					{
					   completionHandler.onComplete(fnal_output, null);
					}
					else
					{
					    delegate.C2SModuleResult(C2SModuleApi.InappPurchase, fnal_output, null);
					}
					
				}
			});
		}

		@Override
		public void BUY_FAILED(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {
			C2SModuleArgument output = new C2SModuleArgument();
		    output.put("pid", pid);
		    output.put("quantity",quantity);
		    output.put("additionalInfo", additional_info);
		    output.put("transactionId", additional_info);
		    
		    // Here st_value must be an ErrorStateValue; its three fields form the message, for
		    // example errorMsg "denied", errorCode 3, errorValue 7 gives "denied (3: 7)".
		    final InAppCallback.ErrorStateValue fnal_value = (InAppCallback.ErrorStateValue) st_value;			
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
				public void run() {
					C2SModuleError error = new C2SModuleError((fnal_value.errorMsg + " (" + fnal_value.errorCode + ": " + fnal_value.errorValue + ")"), C2SModuleError.Code.FailOperation);
					if (null != completionHandler)
					{
					   completionHandler.onComplete(output, error);
					}
					else
					{
					   delegate.C2SModuleResult(C2SModuleApi.InappDescription, output, error);
					}
				}
			});			
		}

		@Override
		public void BUY_CANCELED(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {
			C2SModuleArgument output = new C2SModuleArgument();
		    output.put("pid", pid);
		    output.put("quantity", quantity);
		    output.put("additionalInfo", additional_info);
		    output.put("transactionId", additional_info);
					
            HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
				public void run() {
					// st_value is concatenated as text, so a null becomes "BUY_CANCELED : null"
					// and any other object uses its toString.
					C2SModuleError error = new C2SModuleError("BUY_CANCELED : " + st_value, C2SModuleError.Code.CancelOperation);
					if (null != completionHandler)
					{
					   completionHandler.onComplete(output, error);
					}
					else
					{
					   delegate.C2SModuleResult(C2SModuleApi.InappPurchase, output, error);
					}
				}
			});
		}

		@Override
		public void PURCHASE_UPDATED(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {
			C2SModuleArgument output = new C2SModuleArgument();
		      output.put("pid", pid);
		      output.put("quantity",quantity);
		      output.put("additionalInfo", additional_info);
		      output.put("transactionId", additional_info);			
		      
		      HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
		        	public void run() {
		        		// Update events always go to the delegate under InappUpdated, whether or
		        		// not a completion handler is stored.
		        		delegate.C2SModuleResult(C2SModuleApi.InappUpdated, output, null);
		        	}
		      });
		}

		@Override
		public void RESTORE_SUCCESS(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {

			//복원 끝 콜백 (pid 없음)
			if( TextUtils.isEmpty(pid) )
			{
			    // An empty or null pid signals that the restore has finished; the handler gets
			    // null output and null error, the same shape Finish uses.
			    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (null != completionHandler)
						{
						   completionHandler.onComplete(null, null);
						}
						else
						{
						   delegate.C2SModuleResult(C2SModuleApi.InappRestore, null, null);
						}
					}
				});
			}
			else
			{
			// Each restored item builds the same output and per-target receipt as BUY_SUCCESS,
			// except that BYPASS_INFO is never added.
			C2SModuleArgument output = new C2SModuleArgument();
		     output.put("pid", pid);
		     output.put("quantity", quantity);
		     output.put("additionalInfo", additional_info);
		     output.put("transactionId", additional_info);
			    
		     C2SModuleArgument receipt = new C2SModuleArgument();
			    
			    // The same index table as in BUY_SUCCESS applies, so element 0 of the String[]
			    // must be a numeric target and the array must reach the positions used by that
			    // target's case.
			    switch( Integer.parseInt(((String [])st_value)[0]) )
		        {
		            case 8://ENUM_LEBI
		            	receipt.put( "LEBI_BILLINGNUM", ((String [])st_value)[12] );
		                break;
		            case 9://ENUM_PLASMA
		            	//setting receipt
		            	receipt.put( "PLASMA_PAYMENTID", ((String [])st_value)[13] );
		            	receipt.put( "PLASMA_PURCHASEID", ((String [])st_value)[14] );
		            	receipt.put( "PLASMA_ITEMID", ((String [])st_value)[15] );
		            	receipt.put( "PLASMA_VERIFYURL", ((String [])st_value)[16] );
		            	receipt.put( "PLASMA_PARAM1", ((String [])st_value)[17] );
		            	receipt.put( "PLASMA_PARAM2", ((String [])st_value)[18] );
		            	receipt.put( "PLASMA_PARAM3", ((String [])st_value)[19] );
		            	receipt.put( "PLASMA_PURCHASEDATE", ((String [])st_value)[20] );
		                break;
		            case 5://ENUM_THIRDPARTY
		            	receipt.put( "THIRDPARTY_ADDITIONALINFO", ((String [])st_value)[9] );
		                break;
		            case 2://ENUM_TSTORE
		            	//setting receipt
		            	receipt.put( "TSTORE_TRANSACTION", ((String [])st_value)[4] );
		                break;
		            case 10://ENUM_AMAZON
		            	//setting receipt
		            	receipt.put( "AMAZON_PRODUCTID", ((String [])st_value)[21] );
		            	receipt.put( "AMAZON_USERID", ((String [])st_value)[22] );
		            	receipt.put( "AMAZON_RECEIPTID", ((String [])st_value)[23] );
		            	receipt.put( "AMAZON_REQUESTID", ((String [])st_value)[24] );
		            	receipt.put( "AMAZON_MARKETPLACE", ((String [])st_value)[40] );
		                break;
		            case 16://ENUM_GALAXYSTORE
		            	receipt.put( "GALAXYSTORE_TRANSACTION", ((String [])st_value)[42] );
		                break;
		            case 15://ENUM_GOOGLEPLAY
		            	//setting receipt
		            	receipt.put( "GOOGLEPLAY_RECEIPT", ((String [])st_value)[35] );
		            	receipt.put( "GOOGLEPLAY_SIGNATURE", ((String [])st_value)[36] );
		                break;
		        }
		        
		        
		        output.put( "receipt", receipt );
		    
		        
		    // order id lookup; the value is not used
		       if( Integer.parseInt(((String [])st_value)[0] ) == 15 )
		       {
		    	   try
		    	   {
		    		   String receipt_string = (String) receipt.getObject("GOOGLEPLAY_RECEIPT");
		    		   if( !TextUtils.isEmpty(receipt_string) )
		    		   {
		    			   String orderID = null;
		    			   JSONObject jsonObj = new JSONObject(receipt_string);
			            	if( jsonObj.isNull("orderId") )
			            		orderID = jsonObj.getString("purchaseToken");
			            	else
			            		orderID = jsonObj.getString("orderId");
		    		   }
		    	   }
		    	   catch (JSONException e) {
		    		   e.printStackTrace();
		    	   }
		       }
		       else if( Integer.parseInt(((String [])st_value)[0]) == 2 )
		       {
		    	   try
		    	   {
		    		   String receipt_string = (String) receipt.getObject("TSTORE_TRANSACTION");
		    		   if( !TextUtils.isEmpty(receipt_string) )
		    		   {
		    			   JSONObject jsonObj = new JSONObject(receipt_string);
		    			   String orderID = jsonObj.getJSONObject("result").getString("txid");
		    		   }
		    	   }
		    	   catch (JSONException e) {
		    		   e.printStackTrace();
		    	   }
		       }
		       
		       // The restored pid is recorded in tracking before the result is posted, matching
		       // the purchase path.
		       if( tracking != null )
		       {
		    	   tracking.setItemPid(pid);
		       }		       
		      final C2SModuleArgument fnal_output = output;
		      // Items are delivered one Runnable at a time, so the handler sees each restored item
		      // separately before the final empty-pid call.
		      HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
				  public void run() {
					  if (null != completionHandler)
						 {
							completionHandler.onComplete(fnal_output, null);
						 }
						 else
						 {
							delegate.C2SModuleResult(C2SModuleApi.InappRestore, fnal_output, null);
						 }
				}  
			  });
		      
			}
		}

		@Override
		public void RESTORE_FAILED(String pid, int quantity,
				String additional_info, String transactionID, Object st_value) {
			C2SModuleArgument output = new C2SModuleArgument();
			output.put("pid", pid);
		    output.put("quantity", quantity);
		    output.put("additionalInfo", additional_info);
		    output.put("transactionId", additional_info);      
		    
		    // Restore failures use the same "msg (code: value)" message format and FailOperation
		    // code as BUY_FAILED.
		    final InAppCallback.ErrorStateValue fnal_value = (InAppCallback.ErrorStateValue) st_value;
		    
		    HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
				  public void run() {
					  C2SModuleError error = new C2SModuleError((fnal_value.errorMsg + " (" + fnal_value.errorCode + ": " + fnal_value.errorValue + ")"), C2SModuleError.Code.FailOperation);
					  if (null != completionHandler)
						 {
							completionHandler.onComplete(output, error);
						 }
						 else
						 {
							delegate.C2SModuleResult(C2SModuleApi.InappDescription, output, error);
						 }
				}  
			  });		    
		}		
	}
	
	/**
	 * Buy item document
	 * 
	 *  - Needs login and initialize first.
	 *  
	 * parameter
	 *  	pid (require) : product id. Can take string. If missing occur error.
	 *  	quantity (option) : quantity. Can set interger. Default value =1.
	 *  	additionalInfo / transactionId (option) : passed to the store. Default value = current time in milliseconds.
	 *
	 * Usage of output error code
	 * {_
	 * NeedLogin			:	login first
	 * InvalidArg			:	Invalid Arguments
	 * OperationPending		:	need restore
	 * -}
	 * 
	 * @discussion
	 *  - 결제가 진행되고 결과가 handler 로 전달된다. handler 가 없는 경우 delegate 를 사용한다.
	 *  - 결과 dic 의 receipt 에 결제확인에 필요한 정보등이 저장되어있다.
	 */

	public static C2SModuleError Purchase(C2SModuleArgument param,
			C2SModuleCompletionHandler handler)
	{
		// A null vid means no login; this check runs first, so a rejected call leaves the stored
		// completionHandler unchanged.
		if (C2SModule.social.vid == null) {
			return new C2SModuleError("login first", C2SModuleError.Code.NeedLogin);
		}
		
		if( null == param )
		{
			// A missing argument becomes an empty one, which then fails the pid check below with
			// InvalidArg.
			param = new C2SModuleArgument();
		}
		
		if( null == handler )
		{
			// The default handler forwards to the delegate under InappPurchase; it is stored, so
			// later restore or finish results can also pass through it until another call replaces
			// it.
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument output, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.InappPurchase, output, error);
				}
			};
		}

		//Input parms 
		String productID = param.getString("pid");
		// Only a missing pid is rejected; an empty string is passed on to the library.
		if (null == productID)
		{
			return new C2SModuleError("Purchase pid is empty", C2SModuleError.Code.InvalidArg);
		}
		
		// Pending restore data blocks the purchase with OperationPending; the caller is expected
		// to run Restore first.
		if(C2SModule.inapp.helper.isExistRestoreData())
		{
			return new C2SModuleError("need restore", C2SModuleError.Code.OperationPending);
		}
		
		// The handler is stored only after every check passes, so the BUY_* callbacks for this
		// purchase find it.
		completionHandler = handler;
	    
	    // additionalInfo check
		String additionalInfo = ((param.getString( "additionalInfo" ) == null || TextUtils.isEmpty(param.getString( "additionalInfo" ))) ? param.getString( "transactionId" ) : param.getString( "additionalInfo" ) );
	    
	    // transaction check
		String transactionId = additionalInfo;
	    
	    // additionalInfo falls back to transactionId when it is missing or empty, and this id then
	    // falls back to the current time. For example, additionalInfo "" and transactionId "abc"
	    // give "abc", while both missing give the decimal string of System.currentTimeMillis().
	    if( TextUtils.isEmpty(transactionId) )
		{
	    	Long t = System.currentTimeMillis();
			transactionId = t.toString();
		}

	    // Quantity defaults to 1 and is replaced only when the key exists.
	    int quantity = 1;
		if( param.containsKey("quantity") )
			quantity = param.getInteger("quantity");
		
		// The purchase is started with the social uid and the resolved id. The call returns
		// success right away, and the outcome arrives later through BUY_SUCCESS, BUY_FAILED or
		// BUY_CANCELED.
		C2SModule.inapp.libInApp.iapBuyItem( productID, quantity, C2SModule.social.uid, transactionId );
		return new C2SModuleError();
	}

	/**
	 * Finish document
	 * 
	 *  - Finishes the current purchase in the inapp library.
	 *  
	 * parameter
	 *  	isPurchaseSuccess (option) : purchase result.
	 * 
	 * @discussion
	 *  - handler 는 결과 없이 UI thread 에서 호출된다.
	 */
	
	public static C2SModuleError Finish(C2SModuleArgument param, C2SModuleCompletionHandler handler)
	{
		//check data 
		if( param == null )
			param = new C2SModuleArgument();
		
		// The default handler reports to the delegate under InappFinish. Unlike the other calls,
		// Finish never stores it in completionHandler.
		if( handler == null )
		{
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument output, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.InappFinish, output, error);
				}
			};
		}
		
		// The library is told to finish synchronously, before the handler is posted, so the
		// handler runs only after iapBuyFinish has returned.
		C2SModule.inapp.libInApp.iapBuyFinish();
		
		boolean isPurchaseSuccess = param.getBoolean("isPurchaseSuccess");

		final C2SModuleCompletionHandler handlerForCompletion = handler;
		// The handler always receives null output and a null error on the UI thread, whatever the
		// library did.
		HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
            public void run() {
                handlerForCompletion.onComplete(null, null);
            }
        });
		
		return new C2SModuleError();
	}
	
	/**
	 * Prepare document
	 *
	 * Usage of output error code
	 * {_
	 * NotSupported							:	not supported market
	 * Fail									:	targeting failed (via handler)
	 * -}
	 * 
	 * @discussion
	 *  - LEBI 마켓 타게팅을 시도한다.
	 */
	
	public static C2SModuleError Prepare(C2SModuleArgument param, C2SModuleCompletionHandler handler)
	{
		//check data 
		if( param == null )
			param = new C2SModuleArgument();
		
		// The default handler reports to the delegate under InappPrepare.
		if( handler == null )
		{
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument output, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.InappPrepare, output, error);
				}
			};
		}
		
		//store handler for compliement
		completionHandler = handler;
		
		// Targeting runs only in the mode chosen by target 99 in initialize. Otherwise
		// NotSupported is returned synchronously, yet completionHandler has already been replaced
		// above.
		if(C2SModule.inapp.googlePlay_Lebi)
		{
			final C2SModuleArgument targetingArg = param;
			final C2SModuleCompletionHandler handlerForCompletion = handler;
			
            // TARGETING_SUCCESS has an empty body, so the handler is called only when targeting
            // fails.
            C2SModule.inapp.libInApp.iapSelectTarget(new SelectTargetCallback() {
				
				@Override
				public void TARGETING_SUCCESS(int target) {
				}
				
				@Override
				public void TARGETING_FAILED(int errorCode) {
					HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
					    public void run() {
					    	// The message carries the library's code, for example errorCode 5
					    	// gives "targeting failed : 5". The caller's own argument is returned
					    	// as output.
					    	String err = "targeting failed : "+errorCode;
							C2SModuleError errorTargeting = new C2SModuleError(err, C2SModuleError.Code.Fail);
							handlerForCompletion.onComplete(targetingArg, errorTargeting);
					    }
					});
					return ;
				}
			});
            
            // Success here only means targeting was started; a failure arrives later through the
            // handler.
            return new C2SModuleError();
        }
		
		C2SModuleError error = new C2SModuleError("not supported market", C2SModuleError.Code.NotSupported);
		return error;      
	}
	
	/**
	 * Restore document
	 *
	 * Usage of output error code
	 * {_
	 *  - FailOperation : restore failed (via handler)
	 * -}
	 * 
	 * @discussion
	 *  - 복원된 항목마다 결과가 handler 로 넘어온다. 결과 dic 에는 pid, quantity, receipt 가 저장되어있다.
	 *  - 복원이 끝나면 결과 없이 handler 가 호출된다.
	 */
	
	public static C2SModuleError Restore(C2SModuleArgument param, C2SModuleCompletionHandler handler)
	{
		//check data 
		if( param == null )
			param = new C2SModuleArgument();
		
		if( handler == null )
		{
			// The default handler reports to the delegate under InappRestore and is stored for the
			// RESTORE_* callbacks.
			handler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument output, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.InappRestore, output, error);
				}
			};
		}
		
		//store handler for compliement
		completionHandler = handler;
		
		if(C2SModule.inapp.helper.isExistRestoreData()) 
		{
			C2SModule.inapp.StoreStart();
		}
		else
		{
			C2SModule.inapp.StoreStart();
		}
		
		// Restore returns success at once. Results arrive through RESTORE_SUCCESS, once per item
		// and then once with an empty pid, or through RESTORE_FAILED.
		return new C2SModuleError();
	}
	
	
	/**
	 * RequestBalance document
	 * 
	 * parameter
	 *  	uid : user id for the balance request.
	 *
	 * Usage of output error code
	 * {_
	 *  - NotSupported : not supported market
	 * -}
	 * 
	 * @discussion
	 *  - 잔액은 별도 thread 에서 요청되고 결과 dic 의 value 로 handler 에 넘어온다.
	 */
	
	public static C2SModuleError RequestBalance(C2SModuleArgument param, final C2SModuleCompletionHandler handler)
	{
		//check data 
		if( param == null )
			param = new C2SModuleArgument();
		
		// This local variable shadows the static field, so a balance request never reads or
		// replaces the shared completion handler.
		C2SModuleCompletionHandler completionHandler = handler;
		
		if( completionHandler == null )
		{
			completionHandler = new C2SModuleCompletionHandler() {
				@Override
				public void onComplete(C2SModuleArgument output, C2SModuleError error) {
					delegate.C2SModuleResult(C2SModuleApi.InappRequestBalance, output, error);
				}
			};
		}
		
		// Balance is available only in the mode set by target 99; for any other target,
		// NotSupported is returned and no thread is started.
		if(C2SModule.inapp.googlePlay_Lebi)
		{
			final String uid = param.getString("uid");
			final C2SModuleArgument userArg = param;
			final C2SModuleCompletionHandler handlerForCompletion = completionHandler;
			
			// The library call returns the balance synchronously, so it runs on a new thread. The
			// handler is then invoked on that worker thread, not on the UI thread, and must switch
			// threads itself if it touches views.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The uid comes from the argument; when the key is absent the library
						// receives whatever getString returns for a missing key.
						int cash = C2SModule.inapp.libInApp.iapRequestBalance(uid);
						
						// The result is written into the caller's own argument under "value".
						// Exceptions are printed and passed to the handler as a FailOperation error.
						userArg.putData("value", cash);
						handlerForCompletion.onComplete(userArg, null);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including one from putData, is printed and passed to the
						// handler as FailOperation together with the caller's argument.
						handlerForCompletion.onComplete(userArg, new C2SModuleError(e.getMessage(), C2SModuleError.Code.FailOperation));
					}   
				} 
			});

			// The method returns success once the thread has started, before any balance is known.
			thread.start();
			
		}
		else
		{
			C2SModuleError error = new C2SModuleError("not supported market", C2SModuleError.Code.NotSupported);
			return error;      
		}	
		
		return new C2SModuleError();
	}
	
	
	/**
	 * The lifecycle and activity hooks are empty, so this module does no work on pause, resume,
	 * stop, destroy, permission or activity results.
	 */
	public void onPauseInternal() {
	}

	public void onResumeInternal() {
	}

	public void onStartInternal() {
	}

	public void onStopInternal() {
	}

	public void onDestroyInternal() {
	}

	public void onRestartInternal() {
	}

	public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResults) {
	}

	public void onActivityResultInternal(int requestCode, int resultCode, Intent data) {
	}

	public void onWindowFocusChangedInternal(boolean hasFocus) {        
	}

	public void onNewIntentInternal(Intent intent) {
	}
	
	/**
	 * Starts the library's item restore; its results come back only through the RESTORE_SUCCESS
	 * and RESTORE_FAILED callbacks of FnIapCB.
	 */
	public void StoreStart()
	{
		libInApp.iapRestoreItem();
	}

}
