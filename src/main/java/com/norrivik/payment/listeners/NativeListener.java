/*
 * Forwards payment callbacks to native code, posting each call except item details onto the
 * engine's GL thread through the engine activity singleton. Purchase callbacks also carry a
 * signature and JSON payload that are set beforehand and cleared once taken. When no engine
 * activity exists, the posted callbacks and the native initialisation are dropped.
 */
package com.norrivik.payment.listeners;

import com.norrivik.engine.EngineActivity;
import com.norrivik.payment.interfaces.IListener;

public class NativeListener implements IListener {
	/**
	 * Signature and JSON are attached only to purchase callbacks; both stay empty until they are
	 * set, and go with the next purchase only.
	 */
	private String signature = "";
	private String json = "";
	
	/**
	 * Native Init is queued on the GL thread at construction; if no engine activity exists at that
	 * moment, this object never runs it.
	 */
	public NativeListener() {
		EngineActivity ea = EngineActivity.getInstance();
		if (ea != null) {
			ea.runOnGLThread(new Runnable() {
				public void run() {
					Init();
				}
			});
		}
	}
	
	public void setSignature(String sig) {
		signature = sig;
	}
	
	public void setJSON(String j) {
		json = j;
	}
	
	@Override
	public void onPurchase(final String name, final int count, final long internalId) {
		// Captures and then clears signature and JSON on the calling thread, so values set before
		// this purchase are not reused by a later one, even when this purchase's callback is
		// dropped.
		final String sig = signature, data = json;
		signature = json = "";
		EngineActivity ea = EngineActivity.getInstance();
		if (ea != null) {
			ea.runOnGLThread(new Runnable() {
				public void run() {
					OnPurchase(name, count, internalId, sig, data);
				}
			});
		}
	}
	
	@Override
	public void onError(final String name, final int errorCode, final String error) {
		EngineActivity ea = EngineActivity.getInstance();
		if (ea != null) {
			ea.runOnGLThread(new Runnable() {
				public void run() {
					OnError(name, errorCode, error);
				}
			});
		}
	}
	
	@Override
	public void onCancel(final String name) {
		EngineActivity ea = EngineActivity.getInstance();
		if (ea != null) {
			ea.runOnGLThread(new Runnable() {
				public void run() {
					OnCancel(name);
				}
			});
		}
	}
	
	@Override
	public void onSent(final String name) {
		EngineActivity ea = EngineActivity.getInstance();
		if (ea != null) {
			ea.runOnGLThread(new Runnable() {
				public void run() {
					OnSent(name);
				}
			});
		}
	}
	
	@Override
	public void onRefund(final String name) {
		EngineActivity ea = EngineActivity.getInstance();
		if (null != ea) {
			ea.runOnGLThread(new Runnable() {
				public void run() {
					OnRefund(name);
				}
			});
		}
	}
		
	
	/**
	 * Unlike the other callbacks, this calls native code directly on the caller's thread instead
	 * of posting to the GL thread.
	 */
	@Override
	public void updateSkuDetails(String name, String price, String description) {
		UpdateSkuDetails(name, price, description);
	}
	
	private static native void Init();
	
	private native void OnPurchase(String name, int count, long internalId, String signature, String json);
	
	private native void OnError(String name, int errorCode, String description);
	
	private native void OnCancel(String name);
	
	private native void OnSent(String name);

	private native void OnRefund(String name);
	
	private native void UpdateSkuDetails(String name, String price, String description);

}
