/*
 * Receives purchasing SDK callbacks, turns them into engine Responses posted to PaymentManager,
 * and keeps the local transaction table in step. The user id is requested by onSdkAvailable or
 * PaymentSystem.onResume. onGetUserIdResponse stores that id and asks for purchase updates, and
 * onPurchaseUpdatesResponse reports each entitled receipt as a purchase, adding a restore
 * transaction when none exists for that product name. onPurchaseResponse matches a finished
 * purchase to its active Request and stored transaction through the request id. mUserId is shared
 * between the callbacks: it names the SharedPreferences file that holds the updates offset and
 * decides which update responses are handled.
 */
package com.norrivik.payment.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.payment.PaymentManager;
import com.norrivik.payment.PaymentTransaction;

import java.util.List;

/**
 * PurchasingObserver class receives the purchasing events from Amazon IAP,
 * keeps the local transactions in sync and posts the results to the
 * PaymentManager.
 */
public class PurchasingObserver extends BasePurchasingObserver {

	private static final String TAG = "Amazon-IAP";
	/**
	 * Key, in the per-user preferences, of the saved purchase-updates offset string.
	 */
	private static final String OFFSET = "offset";
	private final Context mContext;
	private final PaymentSystem mPaymentSystem;
	/**
	 * Null until a successful user id response and reset to null after a failed one; update
	 * responses whose user id differs from it are ignored.
	 */
	private String mUserId;

	public PurchasingObserver(final Context context, final PaymentSystem paymentSystem)
	{
		super(context);
		mContext = context;
		mPaymentSystem = paymentSystem;
	}

	/**
	 * Called by Amazon IAP framework as soon as the PurchasingObserver is
	 * registered. Requests the userId of the user that is currently using the
	 * application.
	 */
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		// The request id is only logged; the user id itself arrives later in onGetUserIdResponse.
		final String getUserIdRequestId = PurchasingManager.initiateGetUserIdRequest();
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode + " :" + getUserIdRequestId);
	}

	/**
	 * Called by Amazon IAP framework as a response from
	 * initiateGetUserIdRequest(). It contains the id of the user that is
	 * currently using the application.
	 */
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

		// If successfully got the user Id, read the stored offset for this user
		// and request the purchase updates from the beginning offset
		if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			mUserId = getUserIdResponse.getUserId();
			final Context context = mContext.getApplicationContext();
			// The preferences file is named after the user id, so each user keeps a separate saved
			// offset.
			final SharedPreferences sharedPreferences = context.getSharedPreferences(mUserId, Context.MODE_PRIVATE);

			final String offsetFromSharedPrefs = sharedPreferences.getString(OFFSET, Offset.BEGINNING.toString());

			final Offset offset = Offset.fromString(offsetFromSharedPrefs);
			// This request starts at Offset.BEGINNING, so each successful user id response replays
			// the user's receipts from the start.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		} else {
			// With a null user id, the equals check in onPurchaseUpdatesResponse fails and update
			// responses are skipped.
			mUserId = null;
		}
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		try
		{
			Log.v(TAG, "onPurchaseResponse recieved");
			Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

			final String currentUserId = mUserId;
			final String newUserId = purchaseResponse.getUserId();
			// If the purchase belongs to another user, the observer switches to that user and
			// requests updates from their saved offset, or from BEGINNING when none is stored.
			if (!newUserId.equals(currentUserId)) {
				// User changed: switch to the new user and request their purchase updates
				mUserId = newUserId;
				final SharedPreferences sharedPreferences = mContext
						.getSharedPreferences(mUserId, Context.MODE_PRIVATE);
				final String offsetFromSharedPrefs = sharedPreferences.getString(OFFSET, Offset.BEGINNING.toString());
				PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(offsetFromSharedPrefs));
			}

			final String requestId = purchaseResponse.getRequestId();

			PaymentManager pm = PaymentManager.getInstance();
			// The response's request id is the one PurchasingManager returned in
			// PaymentSystem.buy. If no active request holds it, nothing is posted.
			Request request = (Request) pm.getActiveRequest(new RequestByIdFilter().setId(requestId));

			if(request != null) {
				DatabaseHelper		dbHelper;
				dbHelper = DatabaseHelper.getHelper(EngineActivity.getInstance());
				PaymentTransaction.dump(dbHelper.getTransactions());
				final List<PaymentTransaction> transactions = dbHelper.getTransactions
				(
					new DatabaseHelper.IObjectFilter()
					{
						@Override
						public boolean filter(Object object)
						{
							PaymentTransaction t = (PaymentTransaction)object;
							// Matches rows by system name and by customData equal to the request
							// id, which are the values written in PaymentSystem.buy.
							if (!mPaymentSystem.getName().equals(t.paymentSystem))
							{
								return false;
							}

							if (!t.customData.equals(requestId))
							{
								return false;
							}
							return true;
						}
				});

				// Extra matches are only logged and the first one is used; with no match, get(0)
				// throws, and the catch below reports it.
				if(transactions.size() > 1)
					Log.d(TAG, "transactions != 1");
				
				final PaymentTransaction tr = transactions.get(0);
				Response response = new Response();
				response.setListener(mPaymentSystem.getDefaultListener());
				response.setSku(request.getSku());
				response.setName(request.getName());

				switch (purchaseResponse.getPurchaseRequestStatus()) {
					case SUCCESSFUL:
					// ALREADY_ENTITLED is reported exactly like SUCCESSFUL.
					case ALREADY_ENTITLED: {
						final Receipt receipt = purchaseResponse.getReceipt();
						
						if(null != receipt) {
						        // Other item types replace the SKU with the receipt's.
						        // SUBSCRIPTION throws into the catch, so no response is posted and
						        // the request stays active.
						        switch(receipt.getItemType()) {
						          default:{
						            response.setSku(receipt.getSku());
						            break;
						          }
						          case SUBSCRIPTION:{
						            throw new Exception("Amazon Subscriptions is not supported!");
						          }
						        }
						}
						// The transaction is stamped and saved again, and the id that
						// saveTransaction returns reaches the listener through onPurchase; the
						// amount is the quantity of 1 set in buy.
						tr.time = System.currentTimeMillis();
						final long id = dbHelper.saveTransaction(tr); 
						response.setInternalId(id);
						response.setAmount(tr.quantity);

						//transaction completed
						response.setStatus(Response.Status.PURCHASE);
						break;
					}
					case FAILED:
						Log.v(TAG, "Failed purchase for request" + request);
						// Failed or invalid-SKU purchases delete the pending row and report the
						// SDK status ordinal as the error code.
						dbHelper.deleteTransaction(tr.internalId);
						response.setErrorCode(PurchaseResponse.PurchaseRequestStatus.FAILED.ordinal());
						response.setStatus(Response.Status.ERROR);
						break;
					case INVALID_SKU:
						Log.v(TAG, "Invalid Sku for request " + request);
						dbHelper.deleteTransaction(tr.internalId);
						response.setErrorCode(PurchaseResponse.PurchaseRequestStatus.INVALID_SKU.ordinal());
						response.setStatus(Response.Status.ERROR);
						break;
					// Any other status leaves the transaction untouched and posts the response
					// without setting a status.
					default:
						break;
				}

				// The response is posted before the request is removed from the active set.
				pm.postResponse(response);
				pm.removeActiveRequest(request);
			}
		}
		catch(Exception e)
		{
			// Exceptions from SDK data, the database or the unsupported cases above are reported
			// here rather than leaving the callback.
			com.norrivik.engine.Error.processException("amazon-onPurchaseResponse", e);
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		try
		{
			Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
			Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
			Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

			final SharedPreferences.Editor editor = getSharedPreferencesEditor();

			final String currentUserId = mUserId;

			final String newUserId = purchaseUpdatesResponse.getUserId();

			// Only responses for the current user are processed; others are dropped and no offset
			// is saved.
			if (newUserId.equals(currentUserId)) {
				  final DatabaseHelper		dbHelper;
				    dbHelper = DatabaseHelper.getHelper(mContext);
					// Every stored transaction of this system is loaded once and then searched for
					// each receipt.
					final List<PaymentTransaction> dbTransactions = dbHelper.getTransactions
					(
						new DatabaseHelper.IObjectFilter()
						{
							@Override
							public boolean filter(Object object)
							{
							    PaymentTransaction tr = (PaymentTransaction)object;
							    if(PaymentSystem.SYSTEM_NAME.equals(tr.paymentSystem)) {
							        return true;
							    }
								return false;
							}
					});

				// A single revoked SKU throws into the catch, so no receipts are reported and the
				// offset is not saved.
				for (final String revokedSku : purchaseUpdatesResponse.getRevokedSkus()) {
				        Log.v(TAG, "Revoked Sku:" + revokedSku);
				        throw new Exception("Amaozn revoke is not supported");
				}

				// A FAILED status skips both the receipts and the offset update.
				if(purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) {
				    	for(final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				            final String sku = receipt.getSku();
				
				            // Only ENTITLED receipts are reported; receipts of other item types
				            // are skipped.
				            if (receipt.getItemType() == Item.ItemType.ENTITLED) {
					            PaymentManager pm = PaymentManager.getInstance();
					            if(null != pm) {
							        Response response = new Response();
							        response.setListener(mPaymentSystem.getDefaultListener());
									response.setSku(sku);
									// The product name comes from the SKU through PaymentManager,
									// and an existing transaction is matched by that name, not by
									// purchase token.
									response.setName(pm.getRequestNameBySku(PaymentSystem.SYSTEM_NAME, sku));
									response.setStatus(Response.Status.PURCHASE);
								    
									PaymentTransaction t = null;
									for(PaymentTransaction tr : dbTransactions) {
										if(PaymentSystem.SYSTEM_NAME.equals(tr.paymentSystem) && tr.paymentId.equals(response.getName())) {
											t = tr;
											break;
										}
									}
								    if(null == t) {
								    	//Restore!
								        t = new PaymentTransaction();
								        // When no row has the name, a restore row is created with
								        // quantity 1 and the purchase token as customData.
								        t.paymentId = pm.getRequestNameBySku(PaymentSystem.SYSTEM_NAME, sku);
								        t.paymentSystem = PaymentSystem.SYSTEM_NAME;
								        t.quantity = 1;
								        t.time = System.currentTimeMillis();
										t.customData = receipt.getPurchaseToken();
								        dbHelper.saveTransaction(t);
								    }
								    response.setInternalId(t.internalId);
							    	pm.postResponse(response);
					            }
				            }
				        }
				
				        final Offset newOffset = purchaseUpdatesResponse.getOffset();
				        // The offset is saved after each page; commit writes synchronously.
				        editor.putString(OFFSET, newOffset.toString());
				        editor.commit();
				
				        // Further pages are requested from the new offset, and each one arrives as
				        // another call to this method.
				        if (purchaseUpdatesResponse.isMore()) {
				            Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
				            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
				        }
				}
			}
		}
		catch(Exception e)
		{
			com.norrivik.engine.Error.processException("Amazon-IAP", e);
		}
	}

	/**
	 * SharedPreferences of the current user, used to store the purchase updates offset
	 */
	private SharedPreferences getSharedPreferencesForCurrentUser() {
		// Uses the preferences file named after mUserId, the same one read in onGetUserIdResponse.
		final SharedPreferences settings = mContext.getSharedPreferences(mUserId, Context.MODE_PRIVATE);
		return settings;
	}

	private SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferencesForCurrentUser().edit();
	}
}
