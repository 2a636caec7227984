package com.teldeza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The app's launcher: creates the game side's PerpleSDK with itself. */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new PerpleSDK(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		PerpleSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
