/*
 * Callbacks that C2SModule's static lifecycle methods forward to every registered module, one for
 * each host activity event.
 */
package com.daldavel.module;

import android.content.Intent;

public interface C2SModuleActivityInterface {
	void onDestroyInternal();
	void onActivityResultInternal(int requestCode, int resultCode, Intent data);
	void onNewIntentInternal(Intent intent);
	void onPauseInternal();
	void onResumeInternal();
	void onStartInternal();
	void onStopInternal();
	void onRestartInternal();
	void onWindowFocusChangedInternal(boolean hasFocus);
    void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults );
}
