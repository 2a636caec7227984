package com.teldeza;

import android.app.Activity;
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
}
