/*
 * Adds nothing to GLSurfaceView beyond the context constructor, so all rendering and threading
 * behaviour is the framework's.
 */
package com.daldavel.module.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The engine's GL view. Native callbacks are entered on its GL thread through queueEvent, which
 * runs once the engine has set its renderer.
 */
public class SurfaceViewWrapper extends GLSurfaceView {
	public SurfaceViewWrapper(Context context) {
		super(context);
	}
}
