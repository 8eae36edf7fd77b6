/*
 * Connects the Tapjoy library to the payment framework. onCreate must run first: it stores the
 * handler and starts Tapjoy with the appid and secret given earlier through set. Offer and refresh
 * requests then call showOffers and getPoints, and a failed point fetch becomes an error response
 * addressed to a listener request found through PaymentManager. The remaining lifecycle callbacks,
 * activity results and processed purchases are ignored.
 */
package com.norrivik.payment.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IRequestBuilder;
import com.norrivik.payment.interfaces.ISystem;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

public class TapjoySystem implements ISystem {
	static final String SYSTEM_NAME = "tapjoy";

	/**
	 * Set in onCreate and used by showOffers; calling showOffers before onCreate throws
	 * NullPointerException.
	 */
	private Handler handler;
	private String appid;
	private String secret;
	private IListener defaultListener;
	
	@Override
	public TapjoySystem set(String property, Object value) {
		// Only appid and secret are kept and other properties are ignored; both must be set before
		// onCreate reads them.
		if (property.equals("appid")) {
			appid = value.toString();
		} else if (property.equals("secret")) {
			secret = value.toString();
		}
		
		return this;
	}

	@Override
	public Object get(String property) {
		return (property.equals("appid") ? appid :
			(property.equals("secret") ? secret :
				null));
	}
	

	@Override
	public void onCreate(Context context, Handler handler) {
		this.handler = handler;
		
		TapjoyLog.enableLogging(true);
		TapjoyConnect.requestTapjoyConnect(context.getApplicationContext(), appid, secret);
		// Earned-point notifications are received but do nothing.
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
		    @Override
		    public void earnedTapPoints(int amount) {
		    }
		});
	}
	
	public void showOffers() {
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
		// The refresh is posted to the handler rather than run inline, so it runs in a later
		// handler message; failures are reported because ignoreErrors is false.
		handler.post(new Runnable() {
			public void run() {
				getPoints(false);
			}
		});
	}
	
	public void getPoints(final boolean ignoreErrors) {
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
			@Override
			public void getUpdatePoints(String currencyName, int pointTotal) {
			    // Successful fetches are only logged; no listener is told the total.
			    Log.d(SYSTEM_NAME, "currencyName: " + currencyName);
		        Log.d(SYSTEM_NAME, "pointTotal: " + pointTotal);
			}

			@Override
			public void getUpdatePointsFailed(String error) {
				// Looks up any listener request whatever its currency, since the filter gets null;
				// without one the failure is dropped. The error goes to defaultListener with code
				// 1, which must be set or the response throws when run.
				if (!ignoreErrors) {
		        	TapjoyListenerRequest r = 
		        			(TapjoyListenerRequest) PaymentManager.getInstance().getRequest(new TapjoyListenerRequestFilter(null));
		        	if (r != null) {
		            	PaymentManager.getInstance().postResponse(
		            			new TapjoyErrorResponse()
		            					.setName(r.getName())
		            					.setListener(defaultListener)
		            					.setError(error)
		            					.setErrorCode(1));
		        	}
		        }
			}
    	});
	}
	
	@Override
	public IRequestBuilder getRequestBuilder() {
		// Each call returns a fresh builder bound to this system.
		return new TapjoyRequestBuilder(this);
	}

	@Override
	public String getName() {
		return TapjoySystem.SYSTEM_NAME;
	}
	
	@Override
	public void onDestroy(Context context, Handler handler) {
	}

	@Override
	public void onStart(Context context, Handler handler) {
	}

	@Override
	public void onStop(Context context, Handler handler) {
	}

	@Override
	public void onPause(Context context, Handler handler) {
	}

	@Override
	public void onResume(Context context, Handler handler) {
	}
	
	public IListener getDefaultListener() {
		return defaultListener;
	}

	public TapjoySystem setDefaultListener(IListener defaultListener) {
		this.defaultListener = defaultListener;
		return this;
	}

	@Override
	public boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void purchaseProcessed(PaymentTransaction pt) {
	}
}
