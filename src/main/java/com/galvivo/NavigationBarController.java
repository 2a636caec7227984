/*
 * Keeps the system bars hidden in full screen and hides them again after they reappear. create
 * stores a view in the shared instance, installs a visibility listener on it and hides the bars.
 * When the navigation bar shows again, the listener calls setNavigationVisibility(true), which
 * posts a runnable that hides the bars after delay ms, but only while the window has focus. create
 * must run before setNavigationVisibility, which dereferences currentView.
 */
package com.galvivo;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.view.View;

public class NavigationBarController {

	/**
	 * Created eagerly; create writes into this instance, so callers going through getInstance
	 * share one view and handler.
	 */
	private static NavigationBarController _instance = new NavigationBarController();
	
	public static NavigationBarController getInstance() {
		return _instance;
	}
	
	private View currentView;
	private Handler naviHandler;
	private Runnable naviRunnable;

	/**
	 * Last flags seen by the listener; XORing them with the new value isolates the bits that
	 * changed.
	 */
	private int lastSystemUiVisible;
	private int delay = 1000;
	private boolean isFocus = false;

	public void create(View view) {
		_instance.currentView = view;
		_instance.Init();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		isFocus = hasFocus;

		// Losing focus cancels nothing; a pending runnable still runs but does nothing while
		// isFocus is false.
		if (isFocus) {
			startNavigationHandler();
		}
	}
	
	@SuppressLint("NewApi")
	private void Init() { 
		
		naviHandler = new Handler();
		naviRunnable = new Runnable() {
			@Override
			public void run() {
				// 포커스가 있을 때만 다시 숨김
				if (isFocus)
					setNavigationVisibility(false);
			}
		};
		
		currentView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Example: last = HIDE_NAVIGATION|FULLSCREEN, visibility = 0, so diff holds
				// HIDE_NAVIGATION and visibility lacks it; the bar has just appeared.
				int diff = lastSystemUiVisible ^ visibility;
				lastSystemUiVisible = visibility;
				if ((diff & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					// 네비게이션 바 나타남
					// 일정 시간 이후에 네비게이션 바 다시 숨김
					setNavigationVisibility(true);
				}
			}
		});
		
		setNavigationVisibility(false);
	}
	
	private void startNavigationHandler() {
		if (naviHandler != null) {
			// Removing first restarts the countdown instead of stacking runnables.
			naviHandler.removeCallbacks(naviRunnable);
			naviHandler.postDelayed(naviRunnable, delay);
		}
	}
	
	@SuppressLint("NewApi")
	public void setNavigationVisibility(boolean show) {
		// 레이아웃은 항상 전체 화면 기준
		int systemUI = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		if (!show) {
			// 상태바, 네비게이션 바 모두 감춤
			systemUI |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			systemUI |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			systemUI |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		// Showing keeps only the layout flags, so content stays laid out full screen under the
		// bars.
		if(show){
			// 조작하지 않는다면 사라지게한다.
			startNavigationHandler();
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			currentView.setSystemUiVisibility(systemUI);
		}
	}
}
