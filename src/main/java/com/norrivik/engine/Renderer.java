/*
 * Bridges the GL surface and input events to a native engine through static native calls. Touch,
 * key and text methods forward straight to the native side. The draw callback wraps each rendered
 * frame in EngineActivity's begin and end tick hooks. After a surface size change, a countdown in
 * mReinit skips a few frames and then re-runs native init with the stored size.
 */
package com.norrivik.engine;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer {

	private static native void nativeInit(int pWidth, int pHeight);

	private static native void nativeReloadProfile();

	private static native void nativeSetRotation(int pOrientation);

	private static native void nativeRender();

	private static native void nativeTouchesBegin(int pID, float pX, float pY);

	private static native void nativeTouchesEnd(int pID, float pX, float pY);

	private static native void nativeTouchesMove(int[] pIDs, float[] pXs,
			float[] pYs);

	private static native void nativeTouchesCancel(int[] pIDs, float[] pXs,
			float[] pYs);

	private static native boolean nativeKeyDown(int pKeyCode);
	
	private static native boolean nativeKeyUp(int pKeyCode);	
	
	private static native String nativeGetContentText();
	private static native void nativeInsertText(String pInsertText);
	private static native void nativeDeleteBackward();	
	
	private static native void nativeOnPause();
	private static native void nativeOnResume();

	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Frame countdown before re-running nativeInit: a positive value means frames still to skip, 0
	 * means init on the next frame, and -1 means idle. It starts at 0, so the first drawn frame
	 * also runs nativeInit.
	 */
	private int mReinit;

	public String getContentText() {
		return Renderer.nativeGetContentText();
	}
	
	public void handleActionCancel(final int[] pIDs, final float[] pXs,
			final float[] pYs) {
		Renderer.nativeTouchesCancel(pIDs, pXs, pYs);
	}

	public void handleActionDown(final int pID, final float pX, final float pY) {
		Renderer.nativeTouchesBegin(pID, pX, pY);
	}

	public void handleActionMove(final int[] pIDs, final float[] pXs,
			final float[] pYs) {
		Renderer.nativeTouchesMove(pIDs, pXs, pYs);
	}

	public void handleActionUp(final int pID, final float pX, final float pY) {		
		Renderer.nativeTouchesEnd(pID, pX, pY);		
	}

	public void handleDeleteBackward() {
		Renderer.nativeDeleteBackward();
	}
	
	public void handleInsertText(final String pText) {
		String pt;
		
		// pText must not be null. A single trailing newline is dropped, so "ab\n" becomes "ab" and
		// "\n" becomes the empty string. Other newlines pass through unchanged.
		if ( pText.endsWith("\n") ) {
			pt = pText.substring(0, pText.length() - 1);
		} else {
			pt = pText;
		}
		
		Renderer.nativeInsertText(pt);
	}
	
	public void handleKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		final int action = pKeyEvent.getAction();
		// Only ACTION_DOWN and ACTION_UP are forwarded; any other action is ignored. The boolean
		// results of the native calls are discarded.
		switch(action) {
			case KeyEvent.ACTION_DOWN: {
				Renderer.nativeKeyDown(pKeyCode);
				break;
			}
			case KeyEvent.ACTION_UP: {
				Renderer.nativeKeyUp(pKeyCode);
				break;
			}
		}
	}
	
	public void handleOnPause() {
		Renderer.nativeOnPause();
	}
	
	public void handleOnResume() {
		Renderer.nativeOnResume();
	}		
			
	@Override
	public void onDrawFrame(final GL10 pGL10) {
		
		// Skipped frames draw nothing and do not fire the tick hooks.
		if (mReinit > 0) {			
			
			mReinit--;
			
		} else {		
			
			EngineActivity.fireBeginTick();
			
			// Trace from 0 after one size change: mReinit becomes 4, then 4 frames are skipped. On
			// the fifth frame it drops to -1, nativeInit runs, and that frame renders.
			if (mReinit == 0) {
				
				mReinit--;			
				Renderer.nativeInit(this.mScreenWidth, this.mScreenHeight);
				
			}
			
			Renderer.nativeRender();
			
			EngineActivity.fireEndTick();
		}
	}

	@Override
	public void onSurfaceChanged(final GL10 pGL10, final int pWidth,
			final int pHeight) {
		Log.d("engine",
				String.format("onSurfaceChanged(%d, %d)", pWidth, pHeight));

		// Adds rather than assigns, so back-to-back size changes lengthen the delay. From -1 it
		// becomes 3, giving 3 skipped frames.
		mReinit += 4;
	}

	@Override
	public void onSurfaceCreated(final GL10 pGL10, final EGLConfig pEGLConfig) {
		Log.d("engine",
				String.format("onSurfaceCreated(%s)", pEGLConfig.toString()));

		// Uses the stored size, not the surface's own size. setScreenWidthAndHeight must run
		// first, or both values are still the int default 0.
		Renderer.nativeInit(this.mScreenWidth, this.mScreenHeight);
	}

	public void reloadProfile() {
		Renderer.nativeReloadProfile();
	}

	public void setRotation(final int pRotation) {
		Renderer.nativeSetRotation(pRotation);
	}

	public void setScreenWidthAndHeight(final int pSurfaceWidth,
			final int pSurfaceHeight) {
		// Read only by nativeInit, in onSurfaceCreated and in the delayed reinit in onDrawFrame.
		this.mScreenWidth = pSurfaceWidth;
		this.mScreenHeight = pSurfaceHeight;
	}
}
