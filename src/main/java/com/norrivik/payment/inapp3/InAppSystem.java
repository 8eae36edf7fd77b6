/*
 * Connects the engine's payment manager to the in-app billing helper. onCreate builds the helper
 * with the public key from set("openkey"), so set must be called first. Once setup succeeds,
 * onCreate queries inventory for every SKU registered under this system's name. The inventory
 * callback sends prices to the default listener and matches owned purchases with stored
 * transactions. buy records a pending transaction, starts the purchase flow and turns the result
 * into an InAppResponse. Consumptions go into a queue, and onBeginTick starts one of them at a
 * time while the helper is idle.
 */
package com.norrivik.payment.inapp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.Consts;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;
import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestBuilder;
import com.norrivik.payment.interfaces.ISystem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InAppSystem implements EngineActivity.ActivityTickListener, ISystem
{

	private static final String TAG = "payment-inapp";
	static final String SYSTEM_NAME = "inapp";
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	IabHelper mHelper;
	private Context mContext;
	private Handler mHandler;
	private String base64EncodedPublicKey;
	private IListener defaultListener;

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			// A failed query stops here, so nothing is reconciled or consumed.
			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				return;
			} else {
				// The SKU details are handed to the default listener on the GL thread. The SKU is
				// mapped back to a request name, and the listener is keyed by that name.
				EngineActivity.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						for (SkuDetails details : inventory.getAllSkuDetails()) {
							String name = PaymentManager.getInstance().getRequestNameBySku(getName(), details.getSku());
							defaultListener.updateSkuDetails(name, details.getPrice(), details.getTitle());
						}
					}
				});
			}

			Log.d(TAG, "Query inventory was successful.");
			
			DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);
			final String systemName = getName();
			// Loads this system's transactions that are not yet consumed, marked by consumeTime
			// -1.
			List<PaymentTransaction> dbTransactions = databaseHelper.getTransactions(new DatabaseHelper.IObjectFilter() {
				public boolean filter(Object o)
				{
					PaymentTransaction t = (PaymentTransaction)o;
					return systemName.equals(t.paymentSystem) &&
							t.consumeTime == -1;
					}
			});

			PaymentTransaction.dump(dbTransactions);

			// Each owned purchase is matched to a record by developer payload. buy passes the
			// request name as that payload and also stores it as paymentId, so a purchase made
			// with name "coins100" finds the record whose paymentId is "coins100".
			List<Purchase> allPurchases = inventory.getAllPurchases();
			for (Iterator<Purchase> i = allPurchases.iterator(); i.hasNext(); )
			{
				Purchase purchase = i.next();
				
				PaymentTransaction t = null;
				
				for (Iterator<PaymentTransaction> it = dbTransactions.iterator(); it.hasNext(); )
				{
					PaymentTransaction tr = it.next();
					if(systemName.equals(tr.paymentSystem) &&
							tr.paymentId.equals(purchase.mDeveloperPayload) &&
							tr.consumeTime == -1)
					{
						t = tr;
						break;
					}
				}
				
				// If no record matches, a new one is created with quantity 1 and the purchase
				// JSON.
				if(t == null)
				{
					t = new PaymentTransaction();
					t.paymentId = purchase.mDeveloperPayload;
					t.paymentSystem = getName();
					t.quantity = 1;
					t.time = System.currentTimeMillis();
					t.customData = purchase.mOriginalJson;
					databaseHelper.saveTransaction(t);
				}
				else if(t.time == -1)
				{
					t.time = System.currentTimeMillis();
					t.customData = purchase.mOriginalJson;
					databaseHelper.saveTransaction(t);
				}
				// Every owned purchase is passed to consume. consume then drops it if its request
				// is not consumable.
				ConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(t, databaseHelper);
				consume(purchase, consumeFinishedListener);
			}
		}
	};
	
	@Override
	public void onCreate(Context context, Handler handler)
	{
		mHandler = handler;
		mContext = context;
		
		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		// base64EncodedPublicKey must already hold the key from set("openkey"), because it is read
		// here.
		mHelper = new IabHelper(context, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (result.isFailure()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up in-app billing: " + result);

					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				
				PaymentManager pm = PaymentManager.getInstance();
				// Collects the SKUs of all requests registered for "inapp". The query then fetches
				// their details along with owned purchases.
				List<IRequest> requests = pm.getAllRequests(getName());
				
				List<String> skus = new ArrayList<String>();
				for(IRequest r : requests)
				{
					skus.add(r.getSku());
				}
				
				mHelper.queryInventoryAsync(true, skus, mGotInventoryListener);
			}
		});

	}

	@Override
	public void onStart(Context activity, Handler handler)
	{
	}

	@Override
	public void onStop(Context activity, Handler handler)
	{
	}

	@Override
	public void onDestroy(Context activity, Handler handler)
	{
	}

	public void buy(final InAppRequest request)
	{
	    final String mItemName = request.getName();
	    final String mSku = request.getSku();
	    final int mCountPerItem = request.getCountPerItem();
	    
	    Log.d(TAG, "buying: " + mItemName + " sku: " + mSku);
	    
	    // The transaction is saved before the flow starts, keyed by the item name, so that the
	    // callback can delete it or complete it.
	    PaymentTransaction tr = new PaymentTransaction();
	    tr.paymentId = request.getName();
	    tr.paymentSystem = getName();
	    tr.quantity = request.getCountPerItem();
	    
	    final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(EngineActivity.getInstance());
		databaseHelper.saveTransaction(-1, tr);
		
		// Callback for when a purchase is finished
	    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	    		PaymentManager pm = PaymentManager.getInstance();
	            
	            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	            
	            PaymentTransaction.dump(databaseHelper.getTransactions());
	                
	            InAppResponse response = 
	                    new InAppResponse()
	                    .setName(mItemName)
	                    .setSku(mSku)
	                    .setCountPerItem(mCountPerItem)
	                    .setListener(defaultListener)
	                    ;
	            if (purchase != null) {
	                response.setJSON(purchase.mOriginalJson)
	                        .setSignature(purchase.mSignature);
	            }
	            
				// The result is applied only while an active request with the same SKU exists.
				// Without one, no response is posted.
				InAppRequest request = (InAppRequest)pm.getActiveRequest(new InAppRequestFilter().setSku(mSku));
				
				if(request != null)
				{
		            // A genuine failure deletes the pending record and reports ERROR with the
		            // RESULT_ERROR ordinal. An item that is already owned is not treated as a
		            // failure here.
		            if (result.isFailure() && !result.isAllreadyAwned() && !result.isCanceled()) {
						databaseHelper.deleteTransaction(tr.internalId);
		                Log.d(TAG, "Purchase failed.");
		                response.setStatus(InAppResponse.Status.ERROR)
		                		.setErrorCode(Consts.ResponseCode.RESULT_ERROR.ordinal());
		            } 
		            else if (result.isCanceled()) {
						databaseHelper.deleteTransaction(tr.internalId);
			            Log.d(TAG, "Purchase failed.");
						response.setStatus(InAppResponse.Status.CANCEL)
		                		.setErrorCode(Consts.ResponseCode.RESULT_USER_CANCELED.ordinal());
		            }
		            else {
		    			// A success and an already-owned result both stamp the time and store the
		    			// purchase JSON. The response then carries the id returned by the save.
		    			tr.time = System.currentTimeMillis();
		    			if(purchase != null)
		    			{
		                    tr.customData = purchase.mOriginalJson;
		    			}
		    			long id = databaseHelper.saveTransaction(tr); 
						response.setStatus(InAppResponse.Status.PURCHASED)
								.setInternalId(id);
						
				        if(result.isAllreadyAwned())
						{
					        // For an item that is already owned, the helper's async operation is
					        // ended and no consume is started here.
					        mHelper.flagEndAsync();
				        }
				        else
				        {
					        if(request.isConsumable())
					        {
								mHelper.consumeAsync(purchase, new ConsumeFinishedListener(tr, databaseHelper));
							}
				        }
		                Log.d(TAG, "Purchase successful.");
		            }
				    
			        // The response is posted and the request removed in all three outcomes.
			        pm.postResponse(response);
			        pm.removeActiveRequest(request);
				}
	        }
	    };
	    // launch purchase flow
        mHelper.launchPurchaseFlow((Activity)mContext, mSku, RC_REQUEST, 
                purchaseFinishedListener, request.getName());
	}

	@Override
	public IRequestBuilder getRequestBuilder()
	{
		return new InAppRequestBuilder(this);
	}

	@Override
	public String getName()
	{
		return SYSTEM_NAME;
	}

	@Override
	public void onPause(Context activity, Handler handler)
	{
	}

	@Override
	public void onResume(Context activity, Handler handler)
	{
	}

	@Override
	public boolean onActivityResult(Context activity, int requestCode,
			int resultCode, Intent data)
	{
        // Returns the helper's answer on whether this activity result belonged to its purchase
        // flow.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public InAppSystem set(String property, Object value)
	{
		// Only "openkey" is recognised; other properties are ignored.
		if("openkey".equals(property))
		{
			base64EncodedPublicKey = value.toString();
		}
		return this;
	}

	@Override
	public Object get(String property)
	{
		// No properties are readable, so this returns null for every name.
		return null;
	}

	public IListener getDefaultListener()
	{
		return defaultListener;
	}

	public InAppSystem setDefaultListener(IListener defaultListener)
	{
		this.defaultListener = defaultListener;
		return this;
	}

	/**
	 * Consumes a transaction from its stored JSON, but only when it belongs to this system. The
	 * Purchase is rebuilt with item type "inapp" and an empty signature.
	 */
	@Override
	public void purchaseProcessed(PaymentTransaction pt)
	{
		try
		{
			if(pt != null && pt.paymentSystem.equals(getName()))
			{
				DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);
				Purchase purchase = new Purchase("inapp", pt.customData, "");
				ConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener(pt, databaseHelper);
				ConsumeData data = new ConsumeData(purchase, consumeFinishedListener);
				consume(data);
			}
		}
		catch(Exception e)
		{
			// The report includes a dump of the transaction. If the dump itself fails, the report
			// carries whatever part of the dump was written before the failure.
			StringBuilder sb = new StringBuilder(128);
			try
			{
				PaymentTransaction.dump(pt, sb);
			}
			catch(Exception e1)
			{
			}
			com.norrivik.engine.Error.processException(sb.toString(), e);
		}
	}
	
    /**
     * Pairs a purchase with the listener that records its consumption, as one queue entry.
     */
    private class ConsumeData
    {
    	Purchase mPurchase;
    	ConsumeFinishedListener mListener;
    	ConsumeData(Purchase purchase, ConsumeFinishedListener listener)
    	{
    		mPurchase = purchase;
    		mListener = listener;
    	}
    }

   /**
    * Marks a transaction consumed once the helper finishes consuming it.
    */
   private class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener
   {
		private final PaymentTransaction mTransaction;
		private final DatabaseHelper mDbHelper;
	
		public ConsumeFinishedListener(PaymentTransaction tr, DatabaseHelper dbh)
		{
			mTransaction = tr;
			mDbHelper = dbh;
		}

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
	        Log.d(TAG, "consumed");
			// The time is stamped without checking result. Once it is saved, the inventory
			// reconciliation no longer selects this record, because that query takes only records
			// with consumeTime -1.
			mTransaction.consumeTime = System.currentTimeMillis();
			mDbHelper.saveTransaction(mTransaction);
		}
	}

	/**
	 * A FIFO queue of pending consumptions. Entries are added on mHandler's thread and removed in
	 * onBeginTick.
	 */
	private final ArrayList<ConsumeData> mConsumeRequests = new ArrayList<ConsumeData>();  
	void consume(Purchase purchase, ConsumeFinishedListener consumeFinishedListener)
	{
		ConsumeData data = new ConsumeData(purchase, consumeFinishedListener);
		consume(data);
	}
	void consume(final ConsumeData data)
	{
		PaymentManager pm = PaymentManager.getInstance();
		// The developer payload is looked up as a request name. A request marked non-consumable is
		// skipped, while a payload with no matching request is still queued.
		if(pm != null && data.mPurchase != null)
		{
			IRequest request = pm.getRequest(data.mPurchase.getDeveloperPayload());
			if(request != null && !request.isConsumable())
			{
				return;
			}
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Adding to the queue also registers the tick listener, so ticks resume
					// whenever work is waiting.
					mConsumeRequests.add(data);
					EngineActivity.getInstance().addTickListener(InAppSystem.this);
				}
				catch(Exception e)
				{
					com.norrivik.engine.Error.processException(e);
				}
			}
		});
	}

	@Override
	public void onBeginTick()
	{
		try
		{
			// A consume starts only when no async helper operation is running, because the helper
			// handles one async operation at a time.
			if(mHelper != null && !mHelper.mAsyncInProgress)
			{
				final EngineActivity instance = EngineActivity.getInstance();
				// With an empty queue, the tick listener unregisters itself through a posted task
				// instead of doing it inside the tick.
				if(mConsumeRequests.isEmpty())
				{
					instance.getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
							instance.removeTickListener(InAppSystem.this);
						}
					});
				}
				else
				{
					// One entry per tick is taken from the front of the queue.
					final ConsumeData data = mConsumeRequests.remove(0);
					instance.getHandler().post(new Runnable()
					{
						@Override
						public void run()
						{
								mHelper.consumeAsync(data.mPurchase, data.mListener);
						}
					});
				}
			}
		}
		catch(Exception e)
		{
			com.norrivik.engine.Error.processException(e);
		}
	}

	@Override
	public void onEndTick()
	{
	}
}
