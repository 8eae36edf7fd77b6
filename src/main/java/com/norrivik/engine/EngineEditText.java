/*
 * Text field for engine input whose only added behaviour is in key handling: after the normal
 * EditText processing, Back moves focus to the linked GL surface view so the keyboard hides. The
 * surface view must be set with setCocos2dxGLSurfaceView before a Back press arrives.
 */
package com.norrivik.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EngineEditText extends EditText {
	// ===========================================================
	// Fields
	// ===========================================================

	private EngineGLSurfaceView mCocos2dxGLSurfaceView;

	// ===========================================================
	// Constructors
	// ===========================================================

	public EngineEditText(final Context pContext) {
		super(pContext);
	}

	public EngineEditText(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public EngineEditText(final Context pContext, final AttributeSet pAttrs,
			final int pDefStyle) {
		super(pContext, pAttrs, pDefStyle);
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public boolean onKeyDown(final int pKeyCode, final KeyEvent pKeyEvent) {
		// True is returned for every key, whatever the superclass decided, so no key event goes on
		// to parent views or the activity.
		super.onKeyDown(pKeyCode, pKeyEvent);
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			this.mCocos2dxGLSurfaceView.requestFocus(); //hide keyboard
		}

		return true;
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void setCocos2dxGLSurfaceView(
			final EngineGLSurfaceView pCocos2dxGLSurfaceView) {
		this.mCocos2dxGLSurfaceView = pCocos2dxGLSurfaceView;
	}
}
