/*
 * Hosts the game: onCreate stacks an EngineEditText, the engine's GL view with its Renderer, and a
 * MoPub banner anchored to the bottom. The latest created instance is kept statically for other
 * code to reach. The static tick listener list is shared by all instances and outlives activity
 * recreation. Each lifecycle step, and focus changes too, goes to ExpansionsManager as an
 * ActivityState together with the main-thread Handler. Activity results go to the expansions first
 * and then to an active Facebook session. A pending reminder id is delivered to the native engine
 * on the GL thread when the activity resumes.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.Session;
import com.mopub.mobileads.MoPubView;
import com.norrivik.engine.report.ReportSystem;
import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.ExpansionsManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's activity: hosts the engine's GL view, runs the render loop's tick listeners and
 * relays its lifecycle to the expansions.
 */
public class EngineActivity extends Activity {

	/** Called on the GL thread around each rendered frame. */
	public interface ActivityTickListener {
		void onBeginTick();

		void onEndTick();
	}

	private static EngineActivity sInstance;
	/**
	 * Copy-on-write lists iterate over a snapshot, so listeners added or removed from other
	 * threads, or during a tick, cannot disturb an iteration that is already running.
	 */
	private static final CopyOnWriteArrayList<ActivityTickListener> sTickListeners = new CopyOnWriteArrayList<ActivityTickListener>();

	Handler mHandler;
	EngineGLSurfaceView mGLView;
	Renderer mRenderer;
	EngineEditText mEditText;
	private final ReportSystem mReportSystem = new ReportSystem();
	String mFacebookUserId;

	public static EngineActivity getInstance() {
		return sInstance;
	}

	public static void fireBeginTick() {
		for (ActivityTickListener listener : sTickListeners) {
			listener.onBeginTick();
		}
	}

	public static void fireEndTick() {
		for (ActivityTickListener listener : sTickListeners) {
			listener.onEndTick();
		}
	}

	public void addTickListener(ActivityTickListener listener) {
		// addIfAbsent means registering the same listener twice still gives it only one call per
		// tick.
		sTickListeners.addIfAbsent(listener);
	}

	public void removeTickListener(ActivityTickListener listener) {
		sTickListeners.remove(listener);
	}

	public void runOnGLThread(Runnable runnable) {
		// Needs onCreate to have built mGLView; the runnable runs later, on the renderer's thread.
		mGLView.queueEvent(runnable);
	}

	public Handler getHandler() {
		return mHandler;
	}

	public ReportSystem getReportSystem() {
		return mReportSystem;
	}

	public void setFBUserId(String id) {
		mFacebookUserId = id;
	}

	/** The Facebook login listener engine/FacebookOperations creates: the facebook package's one. */
	class SessionStatusCallback extends com.norrivik.facebook.SessionStatusCallback {
		SessionStatusCallback(int userData, int callback) {
			super(userData, callback);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the views are built, so code running during setup can already reach the
		// activity.
		sInstance = this;
		// Created in onCreate, so it is bound to the main thread's looper; expansions receive it
		// with every state change.
		mHandler = new Handler();
		NativeEngineCallbacks.create();

		FrameLayout layout = new FrameLayout(this);
		mEditText = new EngineEditText(this);
		// The edit text is added first, so in the FrameLayout it sits under the GL view, which
		// draws over it.
		layout.addView(mEditText);
		mGLView = new EngineGLSurfaceView(this);
		mRenderer = new Renderer();
		mGLView.setRenderer(mRenderer);
		mGLView.setEngineEditText(mEditText);
		layout.addView(mGLView);
		MoPubView banner = new MoPubView(this);
		banner.setId(R.id.bannerview);
		// Full width and wrap height with Gravity.BOTTOM put the banner over the lower edge of the
		// GL view.
		layout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);

		fireActivityStateChange(ActivityState.CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		fireActivityStateChange(ActivityState.START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		// Brought to the front by a tapped reminder (ProxyActivity stored its id): tell the engine once.
		final String reminderId = EngineApp.getApp().getReminderId();
		if (reminderId != null && reminderId.length() > 0) {
			// Cleared before the engine is told, so a later resume does not report the same
			// reminder again. The id itself is captured in a final local for the runnable.
			EngineApp.getApp().setReminderId("");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					NativeEngineCallbacks.returnInGameFromNotification(reminderId);
				}
			});
		}
		fireActivityStateChange(ActivityState.RESUME);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
		fireActivityStateChange(ActivityState.PAUSE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		fireActivityStateChange(ActivityState.STOP);
	}

	@Override
	protected void onDestroy() {
		// DESTROY is fired while the expansions still exist; only then are they freed.
		fireActivityStateChange(ActivityState.DESTROY);
		ExpansionsManager.getInstance(this).free();
		// A newer activity may already have replaced sInstance before this old one is destroyed,
		// and that reference must stay.
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		fireActivityStateChange(hasFocus ? ActivityState.HAS_FOCUS : ActivityState.LOST_FOCUS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The expansions see the result before the Facebook session does.
		ExpansionsManager.getInstance(this).fireActivityResult(this, requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private void fireActivityStateChange(ActivityState state) {
		ExpansionsManager.getInstance(this).fireActivityStateChange(state, this, mHandler);
	}
}
