/*
 * Connects the payment subsystem to the engine activity's lifecycle. It builds one shared default
 * listener on the first call that has a context. That listener combines NativeListener with a
 * listener that shows a toast when a purchase succeeds. On CREATE it registers the two payment
 * systems, loads their configuration from a raw resource, starts the manager, and hooks
 * PaymentManager.tryProcess onto the end of every engine tick. Later lifecycle states and activity
 * results are forwarded to the PaymentManager singleton.
 */
package com.norrivik.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.R;
import com.norrivik.expansions.ActivityState;
import com.norrivik.expansions.IEngineExpansion;
import com.norrivik.payment.amazon.PaymentSystem;
import com.norrivik.payment.inapp3.InAppResponse;
import com.norrivik.payment.inapp3.InAppSystem;
import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.listeners.ListenersMixer;
import com.norrivik.payment.listeners.NativeListener;
import com.tapjoy.TapjoyLog;

public class PaymentExpansion implements IEngineExpansion {

	/**
	 * Stays null until onActivitySateChange receives a non-null context. After that, both payment
	 * systems and resendTransaction share this one instance.
	 */
	private IListener defListener;
			
	@Override
	public void onAddExpansion() {
	}
	
	@Override
	public void onRemoveExpansion() {
	}

	/**
	 * Builds a PURCHASED response by hand and queues it through postResponse. It is delivered on a
	 * later tick, when process() posts it to the handler. The response carries whatever
	 * defListener holds at the time of the call.
	 */
	public void resendTransaction(String id, int count, long internalId) {
		InAppResponse resp = new InAppResponse().
				setName(id).
				setStatus(InAppResponse.Status.PURCHASED).
				setCountPerItem(count).
				setListener(defListener);
		resp.setInternalId(internalId);
		
		PaymentManager pm = PaymentManager.getInstance();
		pm.postResponse(resp);
	}
	
	@Override
	public void onActivitySateChange(ActivityState state, final Context context, Handler handler) {
		PaymentManager pm = PaymentManager.getInstance();
				
		// Only the first call with a non-null context builds the listener. Later calls keep it, so
		// the purchase toast always uses the context captured here.
		if (context != null && defListener == null) {
			defListener = new ListenersMixer(new IListener[] {new NativeListener(), new IListener() {
				
				@Override
				public void onSent(String id) {}
				
				@Override
				public void onRefund(String id) {}
				
				@Override
				public void onPurchase(String id, int count, long internalId) {
					String msg = null;
					// A count of 0 produces no message and no toast.
					if (count != 0) {
						Resources r = context.getResources();
						// Looks up a string resource whose name equals the purchase id and formats
						// it with count. For example, id "gold" with count 3 uses R.string.gold
						// with argument 3. A lookup result of 0 means there is no such resource,
						// so the generic DefaultPurchase text is used instead.
						int strId = r.getIdentifier(id, "string", context.getPackageName());
						if (strId == 0) {
							strId = R.string.DefaultPurchase;
						}
						msg = r.getString(strId, count);
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onError(String id, int status, String message) {}
				
				@Override
				public void onCancel(String id) {
				}

				@Override
				public void updateSkuDetails(String id, String price,
						String title) { }
			}
			});
		}
		
		switch (state) {
		case CREATE:
			// Tapjoy logging is on only when the app is built debuggable.
			TapjoyLog.enableLogging((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			
			// Systems must be added before load(), because load() finds each system by its XML
			// element name. They must also be added before onCreate(), so that they receive it.
			pm.addSystem(new InAppSystem().setDefaultListener(defListener));
			pm.addSystem(new PaymentSystem().setDefaultListener(defListener));
			pm.load(context.getResources().openRawResource(R.raw.payment));
			pm.onCreate(context, handler);
			
			// At the end of each engine tick, at most one queued request and one queued response
			// are posted.
			EngineActivity.getInstance().addTickListener(new EngineActivity.ActivityTickListener() {
				
				@Override
				public void onEndTick() {
					PaymentManager.tryProcess();
				}
				
				@Override
				public void onBeginTick() {
				}
			});
			break;
		case DESTROY:  pm.onDestroy(context, handler); break;
		case START:    pm.onStart(context, handler); break;
		case STOP:     pm.onStop(context, handler); break;
		// Any other state is not forwarded to the manager.
		default: break;
		}
	}

	/**
	 * Forwards the activity result to the manager, which offers it to every registered system.
	 */
	@Override
	public void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
		PaymentManager pm = PaymentManager.getInstance();
		pm.onActivityResult(context, requestCode, resultCode, data);
	}
}
