/*
 * Carries input from the UI thread to the engine's Renderer. Each touch, key, text edit and
 * pause/resume is wrapped in a Runnable and passed to queueEvent, so the Renderer's handlers run
 * on the GL thread. The exceptions are size changes and getContentText, which call the Renderer
 * directly on the calling thread. setRenderer must run before any input arrives, because every
 * handler uses mRenderer. Touch data is copied into plain arrays before it is queued. Text changes
 * in the edit text become a series of backspaces followed by one insertion.
 */
package com.norrivik.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's GL view: hands its size, touches, keys, text input and pause/resume to the Renderer,
 * on the GL thread.
 */
public class EngineGLSurfaceView extends GLSurfaceView {
	/**
	 * The fully qualified type separates the engine's Renderer from GLSurfaceView.Renderer.
	 */
	private com.norrivik.engine.Renderer mRenderer;

	public EngineGLSurfaceView(final Context context) {
		super(context);
		setFocusableInTouchMode(true);
	}

	public void setRenderer(final com.norrivik.engine.Renderer renderer) {
		mRenderer = renderer;
		// Also kept in this view, because the input handlers call the Renderer directly.
		super.setRenderer(renderer);
	}

	/**
	 * Text typed into the edit text reaches the engine as inserted text and deletions.
	 */
	public void setEngineEditText(final EngineEditText editText) {
		editText.setCocos2dxGLSurfaceView(this);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change replaces the before chars at start with count new chars. Autocorrect
				// turning "teh" into "the" gives start 0, before 3, count 3, so three
				// deleteBackward calls and then insertText("the"). Typing "c" after "ab" gives
				// start 2, before 0, count 1, so only "c" is inserted.
				for (int i = 0; i < before; i++) {
					deleteBackward();
				}
				if (count > 0) {
					insertText(s.subSequence(start, start + count).toString());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void insertText(final String text) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleInsertText(text);
			}
		});
	}

	public void deleteBackward() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleDeleteBackward();
			}
		});
	}

	public String getContentText() {
		return mRenderer.getContentText();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Queued after super.onResume has restarted the GL thread.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	public void onPause() {
		// Queued before super.onPause pauses the GL thread.
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Runs directly on the UI thread, before the GL surface learns the new size.
		mRenderer.setScreenWidthAndHeight(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int count = event.getPointerCount();
		// Copied into arrays because the queued runnable runs after this call returns, and the
		// framework may reuse the MotionEvent by then.
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// For down and up actions, the action index picks the pointer that changed; move and
		// cancel ignore it and send every pointer.
		final int index = event.getActionIndex();
		final int id = ids[index];
		final float x = xs[index];
		final float y = ys[index];
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.handleActionDown(id, x, y);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.handleActionMove(ids, xs, ys);
				}
			});
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.handleActionUp(id, x, y);
				}
			});
			break;
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.handleActionCancel(ids, xs, ys);
				}
			});
			break;
		}
		// Returning true claims every touch, including actions that no case handles.
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return queueKey(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return queueKey(keyCode, event);
	}

	/**
	 * Key-down and key-up both reach handleKeyDown; returning true marks every key as handled.
	 */
	private boolean queueKey(final int keyCode, final KeyEvent event) {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleKeyDown(keyCode, event);
			}
		});
		return true;
	}
}
