/*
 * Connects the Amazon in-app purchasing SDK to the engine's ISystem interface. onStart registers a
 * PurchasingObserver to receive SDK callbacks, and onResume asks for the current user id, which
 * starts the observer's sync of past purchases. buy stores a pending transaction and starts the
 * purchase. It keeps the returned request id on the Request and in the transaction's customData,
 * so that the observer can match the later purchase response to both. The default listener kept
 * here is attached to every Response the observer builds.
 */
package com.norrivik.payment.amazon;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IRequestBuilder;
import com.norrivik.payment.interfaces.ISystem;

public class PaymentSystem implements ISystem
{
	public static final String SYSTEM_NAME = "amazon";

	private Context			mContext;
	private PurchasingObserver mObserver;
	private IListener	defaultListener;
	@Override
	public void	onCreate(Context context, Handler handler)
	{
		mContext = context;
	}
	@Override
	public void	onDestroy(Context context, Handler handler)
	{
		mContext = context;
	}
	
	@Override
	public boolean				onActivityResult(Context context, int requestCode, int resultCode, Intent data)
	{
		return false;
	}
	@Override
	public void	onStart(Context context, Handler handler)
	{
		mContext = context;
		// A new observer is made and registered on every onStart; it calls back into this object
		// for getName and the default listener.
		mObserver = new PurchasingObserver(context, this);
		PurchasingManager.registerObserver(mObserver);
	}
	@Override
	public void	onStop(Context context, Handler handler)
	{
		mContext = context;
	}
	@Override
	public void	onPause(Context context, Handler handler)
	{
		mContext = context;
	}
	@Override
	public void	onResume(Context context, Handler handler)
	{
		mContext = context;
		// Each resume asks again for the user id, and the observer's onGetUserIdResponse then
		// requests purchase updates for that user.
		PurchasingManager.initiateGetUserIdRequest();
	}
	@Override
	public IRequestBuilder 		getRequestBuilder()
	{
		return new RequestBuilder(this);
	}
	@Override
	public String				getName()
	{
		return SYSTEM_NAME;
	}
	@Override
	public ISystem				set(String key, Object val)
	{
		// No keys are stored: set ignores its arguments and get always returns null.
		return this;
	}
	@Override
	public Object				get(String key)
	{
		return null;
	}
	
	public ISystem setDefaultListener(IListener defListener) 
	{
		this.defaultListener = defListener;
		return this;
	}
	public IListener getDefaultListener() 
	{
		return defaultListener;
	}
	
	public void	buy(Request request)
	{
	    PaymentTransaction tr = new PaymentTransaction();
	    tr.paymentId = request.getName();
	    tr.paymentSystem = getName();
	    // Quantity is fixed at 1, and the observer reports it as the amount of a successful
	    // purchase.
	    tr.quantity = 1;

	    DatabaseHelper		dbHelper;
	    dbHelper = DatabaseHelper.getHelper(EngineActivity.getInstance());
	    // The transaction is saved before the purchase starts, then saved again below once
	    // customData holds the request id.
	    dbHelper.saveTransaction(-1, tr);

		String requestId = PurchasingManager.initiatePurchaseRequest(request.getSku());
		// The id lets RequestByIdFilter find this active request when onPurchaseResponse arrives.
		request.setId(requestId);
		tr.customData = requestId;
		dbHelper.saveTransaction(tr);
	}
	@Override
	public void purchaseProcessed(PaymentTransaction tr)
	{
	}
}
