/*
 * Forwards every lifecycle step to the binders after the Activity's own super call, and activity
 * results to PerpleSDK before SdkBinderHive. SdkBinderIronSource only hears resume, pause and
 * destroy. The PerpleSDK made in onCreate stays reachable through its static instance, which the
 * game side and onActivityResult rely on.
 */
package com.teldeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teldeza.hive.SdkBinderHive;
import com.teldeza.ironsource.SdkBinderIronSource;

/**
 * The app's launcher: creates the game side's PerpleSDK with itself, holds the binders the engine
 * calls and hands them its lifecycle (SdkBinderHive passes it on to HiveActivity).
 */
public class MainActivity extends Activity
{
	private final SdkBinderHive mSdkBinderHive = new SdkBinderHive();
	private final SdkBinderIronSource mSdkBinderIronSource = new SdkBinderIronSource();

	public SdkBinderHive getSdkBinderHive()
	{
		return mSdkBinderHive;
	}

	public SdkBinderIronSource getSdkBinderIronSource()
	{
		return mSdkBinderIronSource;
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// The Hive binder receives the base context first, and the context it returns is what the
		// Activity attaches; this runs before onCreate.
		super.attachBaseContext(mSdkBinderHive.attachBaseContext(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Constructing PerpleSDK stores it as the static instance. This must come before anything
		// that calls PerpleSDK.getInstance(), onActivityResult included, because getInstance
		// returns null until then.
		new PerpleSDK(this);
		mSdkBinderHive.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		mSdkBinderHive.onStart();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		mSdkBinderHive.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mSdkBinderHive.onResume();
		mSdkBinderIronSource.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mSdkBinderHive.onPause();
		mSdkBinderIronSource.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mSdkBinderHive.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mSdkBinderHive.onDestroy();
		mSdkBinderIronSource.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mSdkBinderHive.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mSdkBinderHive.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// PerpleSDK sees each result first so it can finish a pending Google or Facebook login;
		// every result still goes on to the Hive binder.
		PerpleSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		mSdkBinderHive.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mSdkBinderHive.onRequestPermissionResult(requestCode, permissions, grantResults);
	}
}
