/*
 * Holds the static state shared by every module subclass: per-API queues of completion handlers, a
 * Gson instance that turns JSON objects into C2SModuleArgument maps, and a registry of the modules
 * that have been constructed. Each subclass instance registers itself through the instance
 * initializer. The static lifecycle methods then forward host activity events to every registered
 * module that is still reachable. A caller pushes a handler when a call starts and pops it for
 * that API when the result arrives, and the callback then runs on the UI thread.
 */
package com.daldavel.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvivo.HiveActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Vector;

public abstract class C2SModule implements C2SModuleActivityInterface {

	// callback
	public static WeakReference<Activity> weakActivity;
	protected static C2SModuleResultDelegate delegate;
	/**
	 * Shared by all modules, with one handler queue for each C2SModuleApi value below MAX.
	 */
	protected static C2SModuleCompletionHandlerList completionHandlerList = new C2SModuleCompletionHandlerList();

	// modules
	protected static C2SModuleSocial social = null;
	protected static C2SModuleSns sns = null;
	protected static C2SModuleInapp inapp = null;
	protected static C2SModuleInappV4 inappV4 = null;
	protected static C2SModulePush push = null;
	protected static C2SModulePromotion promotion = null;
	protected static C2SModuleHivePromotion hivePromotion = null;
	protected static C2SModuleTracker tracking = null;
	protected static C2SModuleEngagement engagement = null;
	public static Gson gson;
	/**
	 * Keeps completion handlers in first-in, first-out order for each API. The SparseArray keys
	 * are enum ordinals, so only identifiers whose ordinal is below MAX.ordinal() have a queue.
	 */
	public static class C2SModuleCompletionHandlerList {
		private SparseArray<Vector<C2SModuleCompletionHandler>> container;
		/**
		 * Holds the latest handler pushed for each API ordinal. Pop does not clear it, so a result
		 * that arrives when the queue is empty still reaches a handler.
		 */
		C2SModuleCompletionHandler[] dummyCompletionHandlers; 
		public C2SModuleCompletionHandlerList() {
			container = new SparseArray<Vector<C2SModuleCompletionHandler>>(C2SModuleApi.MAX.ordinal());
			dummyCompletionHandlers = new C2SModuleCompletionHandler[C2SModuleApi.MAX.ordinal()];
			// Creates every queue up front, so Push and Pop can call container.get for a valid
			// identifier without a null check.
			for (int i=0;i<C2SModuleApi.MAX.ordinal();i++) {
				container.put(i, new Vector<C2SModuleCompletionHandler>());
			}
		}

		public void Push(C2SModuleApi identifier, C2SModuleCompletionHandler completionHandler) {
			// Appends to the queue, so with two pending calls to the same API the first result
			// pops the first handler.
			container.get(identifier.ordinal()).add(completionHandler);

			// dummy
			dummyCompletionHandlers[identifier.ordinal()] = completionHandler;
		}
		
		/**
		 * Calls a given handler directly, without touching the queues, on the UI thread of the
		 * activity returned by HiveActivity.INSTANCE.getRecentActivity().
		 */
		public static void Run(final C2SModuleCompletionHandler completionHandler, final C2SModuleArgument arg, final C2SModuleError error) {
			HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
				public void run() {
					completionHandler.onComplete(arg, error);
				}
			});
		}

		public void Pop(C2SModuleApi identifier, final C2SModuleArgument arg, final C2SModuleError error) {
			try {
				
				// remove(0) takes the oldest pending handler. On an empty queue, Vector throws
				// ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, which
				// sends control to the fallback below.
				final C2SModuleCompletionHandler completionHandler = container.get(identifier.ordinal()).remove(0);
				// The callback is posted to the UI thread, so the handler may not have run yet
				// when Pop returns.
				HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
					public void run() {
						completionHandler.onComplete(arg, error);
					}
				});
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				
				// dummy
				final C2SModuleCompletionHandler completionHandler = dummyCompletionHandlers[identifier.ordinal()];
				if( completionHandler != null ) {
					HiveActivity.INSTANCE.getRecentActivity().runOnUiThread(new Runnable() {
						public void run() {
							completionHandler.onComplete(arg, error);
						}
					});
				}
					
			} catch (Exception e) {
				// Any other exception is printed and swallowed, so no handler runs for this
				// result.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registered with gson so that JSON objects become C2SModuleArgument maps instead of Gson's
	 * generic maps.
	 */
	public static class C2SModuleArgumentDeserializer implements JsonDeserializer<C2SModuleArgument> {
        @Override
        public C2SModuleArgument deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        	if (json.isJsonObject()) {
                JsonObject jsonObject = null;
        			jsonObject = json.getAsJsonObject();

				C2SModuleArgument data = new C2SModuleArgument();
				for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
	                String key = e.getKey();
	        		JsonElement jvalue = e.getValue();
	        		if (jvalue.isJsonArray()) {
	            		// Arrays become Object[] and their elements go through Gson's plain Object
	            		// handling, so objects inside arrays are not turned into
	            		// C2SModuleArgument.
	            		data.put(key, context.deserialize(jvalue, Object[].class));
	        		} else if (jvalue.isJsonObject()) {
	        			data.put(key, context.deserialize(jvalue, C2SModuleArgument.class));
	        		} else {
	        			// Scalars use Gson's Object handling: a JSON number such as 3 is stored as
	        			// the Double 3.0, and strings stay String.
	        			data.put(key, context.deserialize(jvalue, Object.class));
	        		} 
				}
				return data;
        	} else {
        		// Any top-level value that is not an object yields null.
        		return null;
        	}
        }
	};
	/**
	 * Weak references let modules be garbage-collected. Cleared entries stay in the vector, and
	 * the loops below skip them.
	 */
	protected static Vector<WeakReference<C2SModuleActivityInterface>> activityInterface;
	
	public static native void VMInitialize();

	protected C2SModule() {
	}

	static {
		// Built once when the class loads, with the custom deserializer registered for
		// C2SModuleArgument.
		gson = new GsonBuilder()
		.registerTypeAdapter(C2SModuleArgument.class, new C2SModuleArgumentDeserializer()).create();
	}

	/**
	 * Returns the social module's vid. It returns null when the vid is empty, or when social is
	 * unset, because the resulting NullPointerException is caught.
	 */
	public static String getVID() {
		String vid = null;
		
		try {
			vid = C2SModule.social.vid;
			if( !TextUtils.isEmpty(vid) ) {
				return vid;
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}

		return null;
	}
	
	/* ********************************************************************
	 * Activity Interface
	 * ******************************************************************** */
	static {
		activityInterface = new Vector<WeakReference<C2SModuleActivityInterface>>();
	}

	{
		// Runs on every subclass construction before the constructor body, so each module is
		// registered without an explicit call. Entries are never removed.
		activityInterface.add(new WeakReference<C2SModuleActivityInterface>(this));
	}

	/**
	 * Clears social first, so getVID already returns null while modules handle onDestroyInternal.
	 */
	public static void onDestroy() {
		social = null;
		
		// The index loop reads size() on each pass, so modules registered during the loop are
		// visited too.
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) target.onDestroyInternal();
		}
	}

	/**
	 * Every live module receives the result whatever the requestCode; nothing is filtered here.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onActivityResultInternal(requestCode, resultCode, data);
			}
		}
	}
	
	public static void onNewIntent(Intent intent) {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onNewIntentInternal(intent);
			}
		}
	}
	
	public static void onPause() {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onPauseInternal();
			}
		}
	}
	
	public static void onResume() {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onResumeInternal();
			}
		}
	}
	
	public static void onStart() {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onStartInternal();
			}
		}
	}
	
	public static void onStop() {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onStopInternal();
			}
		}
	}
	
	public static void onRestart() {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onRestartInternal();
			}
		}
	}
	
	public static void onWindowFocusChanged(boolean hasFocus) {
		for (int i=0;i<activityInterface.size();i++) {
			C2SModuleActivityInterface target = activityInterface.get(i).get();
			if (target != null) {
				target.onWindowFocusChangedInternal(hasFocus);
			}
		}
	}

	/**
	 * Arguments arrive as permissions, grantResults, requestCode and are forwarded in the
	 * interface's order: requestCode, permissions, grantResults.
	 */
	public static void onRequestPermissionsResult( String[] permissions, int[] grantResults, int requestCode )
	{
		for ( int i = 0; i < activityInterface.size(); i++ )
		{
			C2SModuleActivityInterface target = activityInterface.get( i ).get();
			
			if ( target != null )
			{
				target.onRequestPermissionsResult(requestCode, permissions, grantResults );
			}
		}
	}
}
