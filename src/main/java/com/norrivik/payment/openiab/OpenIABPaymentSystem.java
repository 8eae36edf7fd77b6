/*
 * Connects the engine to OpenIAB in-app billing and keeps a record of each purchase in the payment
 * database. onCreate reads the raw stores XML to add store keys to the option builder and to map
 * payment names to store billing codes; onStart then builds the helper from those options and
 * starts setup asynchronously. After setup succeeds, a one-shot timer queries the inventory, sends
 * prices and titles to native code, and runs checkForVerify and then checkForConsume on the
 * returned purchases. Each PaymentDescription carries purchase, verify and consume times, and the
 * checks treat -1 as not yet done. Native callbacks are posted to the GL thread.
 */
package com.norrivik.payment.openiab;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.EngineActivity;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.SkuManager;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.appstore.googleUtils.SkuDetails;
import org.onepf.oms.util.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenIABPaymentSystem
{
	// (arbitrary) request code for the purchase flow
	static final int				RC_REQUEST								= 10001;

	/**
	 * Source characters for the 32-character random developer payload that tryBuy builds when it
	 * has no account name to use.
	 */
	private final String			ALPHABET								= "!#$&()*+-=.0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM?";

	private final String			CLASS_TAG								= "[OpenIAB]";

	private final String			GOOGLE_XML_NAME							= "google";
	private final String			AMAZON_XML_NAME							= "amazon";
	private final String			YANDEX_XML_NAME							= "yandex";
	private final String			FORTUMO_XML_NAME						= "fortumo";
	private final String			SAMSUNG_APP_XML_NAME					= "samsungapp";
	private final String			NOKIA_XML_NAME							= "nokia";
	private final String			APPLAND_XML_NAME						= "appland";
	private final String			SLIDEME_XML_NAME						= "slideme";

	// Keys node
	private final String			KEYS_NODE								= "keys";

	// Purchases node
	private final String			PURCHASES_NODE							= "purchases";
	private final String			PAYMENT_TAG								= "payment";
	private final String			KEY_ATTR								= "key";
	private final String			PAYMENTNAME_ATTR						= "name";
	private final String			BILLINGCODE_ATTR						= "billingCode";
	private final String			ENTITLED_ATTR							= "isEntitled";

	/**
	 * Created in onStart and null before that; every method except isAvailable and onStart uses it
	 * without a null check, so they rely on onStart having run.
	 */
	private EngineActivity			mContext								= null;
	private OpenIabHelper			mHelper									= null;
	/**
	 * Set only by a successful setup, so onCreate parses the XML again if it is called before
	 * that.
	 */
	private boolean					mIsInititalize							= false;
	private OpenIabHelper.Options.Builder	mOptionBuilder						= new OpenIabHelper.Options.Builder();

	/**
	 * Maps element names in the stores XML to OpenIAB store names, and both parsers accept only
	 * names found here; fortumo has an XML constant but no entry, so a fortumo element is logged
	 * and skipped.
	 */
	private Map<String, String>		mHelperMapping							= new HashMap<>();

	/**
	 * Payment names whose XML entry has isEntitled equal to 1; tryBuy gives them an account-based
	 * payload, and purchaseProcessed sets their consume time to 0 instead of consuming them.
	 */
	private List<String> mEntitledSku 										= new ArrayList<>();

	public OpenIABPaymentSystem(EngineActivity context)
	{
		mHelperMapping.put(GOOGLE_XML_NAME, "com.google.play");
		mHelperMapping.put(AMAZON_XML_NAME, "com.amazon.apps");
		mHelperMapping.put(YANDEX_XML_NAME, "com.yandex.store");
		mHelperMapping.put(SAMSUNG_APP_XML_NAME, "com.samsung.apps");
		mHelperMapping.put(NOKIA_XML_NAME, "com.nokia.nstore");
		mHelperMapping.put(APPLAND_XML_NAME, "Appland");
		mHelperMapping.put(SLIDEME_XML_NAME, "SlideME");

		mContext = context;
	}

	/**
	 * True only when a helper exists and its setup state is 0, the same state tryBuy requires and
	 * onStart tests before rebuilding.
	 */
	public boolean isAvailable() {
		return (mHelper != null && mHelper.getSetupState() == 0);
	}

	private Timer mOpenIABTimer = null;

	/**
	 * Hands the result to the helper so it can finish a flow started with RC_REQUEST; the Context
	 * argument is ignored.
	 */
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Consumes inventory purchases that match a stored record that is verified but not yet
	 * consumed. A match needs the exact connected store name, the same SKU and the same payload,
	 * with null treated as empty, so a stored null matches an inventory empty string. Only the
	 * first match is used, and it is consumed only if its purchase time is still -1. That time is
	 * stamped and saved before consumeAsync, and ConsumeFinishListener writes the consume time
	 * later.
	 */
	private void checkForConsume(List<Purchase> purchases) {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);

		final String appStoreName = mHelper.getConnectedAppstoreName();

		// The filter only requires the store name to end with the connected name; the loop below
		// then demands an exact match.
		List<PaymentDescription> dbTransactions = databaseHelper.getPaymentDescriptions(new DatabaseHelper.IObjectFilter() {
			@Override
			public boolean filter(Object o){
				PaymentDescription t = (PaymentDescription)o;

				Purchase purc = t.getPurchaseObject();
				boolean res =
						purc != null &&
						purc.getAppstoreName().endsWith(appStoreName) &&
						t.getConsumeTime() == -1;
				return res;
			}
		});

		for (Purchase purchase : purchases) {
			PaymentDescription t = null;

			for (PaymentDescription descr : dbTransactions) {
				Purchase purc = descr.getPurchaseObject();

				if (purc == null)
					continue;

				String devPayload1 = "";
				if (purc.getDeveloperPayload() != null)
					devPayload1 = purc.getDeveloperPayload();
				String devPayload2 = "";
				if (purchase.getDeveloperPayload() != null)
					devPayload2 = purchase.getDeveloperPayload();

				if (appStoreName.equals(purc.getAppstoreName()) &&
						purc.getSku().equals(purchase.getSku()) &&
						devPayload2.equals(devPayload1) &&
						descr.getVerifyTime() != -1 &&
						descr.getConsumeTime() == -1) {
					t = descr;
					break;
				}
			}

			if (t != null && t.getPurchaseTime() == -1) {
				t.setPurchaseTime(System.currentTimeMillis());
				long id = databaseHelper.savePaymentDescription(t.getInternalId(), t);
				t.setInternalId(id);
				mHelper.consumeAsync(purchase, new ConsumeFinishListener(t.getInternalId(), databaseHelper));
			}
		}
	}

	/**
	 * Ensures each inventory purchase has a stored, unverified record and asks native code to
	 * verify it. Records match on store name, SKU, payload (null as empty) and a verify time of
	 * -1. The loop does not break, so the last matching record in the list wins. Without a match,
	 * a new record is saved with the current purchase time. Each purchase leads to exactly one
	 * onVerify call per inventory query.
	 */
	private void checkForVerify(List<Purchase> purchases) {
		final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mContext);

		final String appStoreName = mHelper.getConnectedAppstoreName();

		List<PaymentDescription> dbTransactions = databaseHelper.getPaymentDescriptions(new DatabaseHelper.IObjectFilter() {
			@Override
			public boolean filter(Object o){
				PaymentDescription t = (PaymentDescription)o;

				Purchase purc = t.getPurchaseObject();
				boolean res =
						purc != null &&
						purc.getAppstoreName().endsWith(appStoreName) &&
						t.getVerifyTime() == -1;
				return res;
			}
		});

		for (Purchase purchase : purchases) {
			PaymentDescription t = null;

			for (PaymentDescription descr : dbTransactions) {
				Purchase purc = descr.getPurchaseObject();

				if (purc != null) {
					String devPayload1 = "";
					if (purc.getDeveloperPayload() != null)
						devPayload1 = purc.getDeveloperPayload();
					String devPayload2 = "";
					if (purchase.getDeveloperPayload() != null)
						devPayload2 = purchase.getDeveloperPayload();

					if (appStoreName.equals(purc.getAppstoreName()) &&
							purc.getSku().equals(purchase.getSku()) &&
							devPayload1.equals(devPayload2) &&
							descr.getVerifyTime() == -1) {
						t = descr;
					}
				}
			}

			if (t == null) {
				t = new PaymentDescription(purchase);
				t.setPurchaseTime(System.currentTimeMillis());
				long id = databaseHelper.savePaymentDescription(t);
				t.setInternalId(id);
			} else if (t.getPurchaseTime() == -1) {
				t.setPurchaseTime(System.currentTimeMillis());
				long id = databaseHelper.savePaymentDescription(t.getInternalId(), t);
				t.setInternalId(id);
			}

			// The values come from the stored record's purchase and are held in finals because the
			// anonymous Runnable captures them.
			Purchase p = t.getPurchaseObject();
			final String sku = p.getSku();
			final String signature = p.getSignature();
			final String json = p.getOriginalJson();
			final long id = t.getInternalId();

			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onVerify(sku, id, signature, json);
				}
			});
		}
	}

	/**
	 * Children of the root named keys go to parseStoresKey and those named purchases go to
	 * parsePurchases; any other child, including whitespace text nodes, is logged as unsupported.
	 * A parse exception goes to the engine error handler, and entries added before it stay in
	 * place.
	 */
	public void onCreate() {
		if (!mIsInititalize) {
			InputStream stores_xml = mContext.getResources().openRawResource(R.raw.stores);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder doc = domFactory.newDocumentBuilder();

				Document dom = doc.parse(stores_xml);
				Element root = dom.getDocumentElement();

				NodeList items = root.getChildNodes();
				for (int i = 0; i < items.getLength(); i++) {
					Node item = items.item(i);

					String nodeName = item.getNodeName();

					if (nodeName.equals(KEYS_NODE))
						parseStoresKey(item);
					else
						if (nodeName.equals(PURCHASES_NODE))
							parsePurchases(item);
						else
							Log.e(CLASS_TAG, String.format("Unsupported tag: %s", nodeName));
				}
			} catch (Exception e) {
				com.norrivik.engine.Error.processException(null, e);
			}
		}
	}

	/**
	 * Cancelling the timer drops a first inventory query that has not started yet.
	 */
	public void onDestroy() {
		mHelper.dispose();

		if (mOpenIABTimer != null) {
			mOpenIABTimer.cancel();
			mOpenIABTimer = null;
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Builds a new helper whenever none exists or its setup state is not 0, so a failed setup is
	 * retried on the next start. On success, a single inventory query runs 15000 ms (15 s) later
	 * on the timer thread.
	 */
	public void onStart() {
		if (mHelper == null || mHelper.getSetupState() != 0) {
			Logger.setLoggable(Log.isDebug);

			mOptionBuilder.setCheckInventory(true);

			mHelper = new OpenIabHelper(mContext, mOptionBuilder.build());

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						mIsInititalize = true;

						mOpenIABTimer = new Timer("OpenIAB");
						mOpenIABTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
									@Override
									public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
										if (result.isFailure()) {
											Log.e("", "Failed to load inventory" + result);
										} else {
											// The SKU keys are copied into a new list before the
											// GL-thread task iterates them.
											final List<String> allSkus = new ArrayList<>(inventory.mSkuMap.keySet());

											mContext.runOnGLThread(new Runnable() {
												@Override
												public void run() {
													for (String sku : allSkus) {
														SkuDetails details = inventory.getSkuDetails(sku);
														// Maps the store's SKU back to the payment name from
														// the XML, so updateSkuDetails receives that name
														// rather than the billing code.
														String name = SkuManager.getInstance().getSku(mHelper.getConnectedAppstoreName(), sku);
														updateSkuDetails(name, details.getPrice(), details.getTitle());
													}
												}
											});

											Log.d(CLASS_TAG, "Query inventory was successful.");

											List<Purchase> allPurchases = inventory.getAllPurchases();
											// These run on the inventory callback thread. Verify
											// goes first, so purchases new to the database get a
											// record; consume then acts only on records whose
											// verify time is not -1.
											checkForVerify(allPurchases);
											checkForConsume(allPurchases);
										}
									}
								});
							}
						}, 15000);

						Log.d(CLASS_TAG, "In-app system successfully started");
						Log.d(CLASS_TAG, String.format("Connected store: %s",
								mHelper.getConnectedAppstoreName()));
					} else {
						Log.e(CLASS_TAG, "Error during in-app system startup");
						Log.e(CLASS_TAG, result.toString());
					}
				}
			});
		}
	}

	public void onStop() {
	}

	/**
	 * Each payment element under a mapped store needs non-empty name and billingCode attributes
	 * before SkuManager maps the name to that store's code. For example, name coins with
	 * billingCode x.coins under google maps coins for com.google.play. A null node is only logged.
	 */
	public void parsePurchases(Node purchasesNode) {
		SkuManager skuManager = SkuManager.getInstance();

		if (purchasesNode == null)
			Log.e(CLASS_TAG, "No purchases node defined");
		else {
			NodeList items = purchasesNode.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);

				String storeName = item.getNodeName();
				String constantStoreName = mHelperMapping.get(storeName);
				if (constantStoreName == null) {
					Log.w(CLASS_TAG, String.format("No constant name for store id %s", storeName));
				}
				else {
					NodeList paymentsItems = item.getChildNodes();
					for (int j = 0; j < paymentsItems.getLength(); j++) {
						Node paymentItem = paymentsItems.item(j);

						String pTagName = paymentItem.getNodeName();

						// Whitespace text nodes between payment elements also fail this test and
						// are skipped with a warning.
						if (!pTagName.equals("payment")) {
							Log.w(CLASS_TAG, String.format("Illegal tag name for payment: %s",
									pTagName));
							continue;
						}

						NamedNodeMap attrs = paymentItem.getAttributes();

						// Process name from store
						Node nameAttr = attrs.getNamedItem(PAYMENTNAME_ATTR);
						if (nameAttr == null)
							Log.w(CLASS_TAG, "No name attibute defined");
						else if (nameAttr.getNodeValue().isEmpty())
							Log.w(CLASS_TAG, "Name attibute is empry");
						else {
							Node billingCodeAttr = attrs.getNamedItem(BILLINGCODE_ATTR);
							if (billingCodeAttr == null)
								Log.w(CLASS_TAG, "No billing code attibute defined");
							else if (billingCodeAttr.getNodeValue().isEmpty())
								Log.w(CLASS_TAG, "Billing code attibute is empty");
							else {
								skuManager.mapSku(nameAttr.getNodeValue(), constantStoreName, billingCodeAttr.getNodeValue());
								Log.d(CLASS_TAG, String.format(
										"Payment %s successfully registered for store %s",
										nameAttr.getNodeValue(),
										storeName
								));

								// Only the exact value 1 adds the name; a missing attribute or a
								// value such as true leaves it out of mEntitledSku.
								Node entitledPropAttr = attrs.getNamedItem(ENTITLED_ATTR);
								if (entitledPropAttr != null) {
									if (entitledPropAttr.getNodeValue() != null) {
										if (entitledPropAttr.getNodeValue().equals("1"))
											mEntitledSku.add(nameAttr.getNodeValue());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adds each store's key attribute to the option builder under its OpenIAB store name. Text
	 * nodes have no attributes and are logged as empty descriptions, and a missing or empty key or
	 * an unmapped store name is logged and skipped.
	 */
	protected void parseStoresKey(Node keysNode) {
		if (keysNode == null)
			Log.e(CLASS_TAG, "parseStoreKey: node is null");
		else {
			NodeList items = keysNode.getChildNodes();

			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				String storeName = item.getNodeName();

				NamedNodeMap attrs = item.getAttributes();

				if (attrs == null)
					Log.w(CLASS_TAG, "Empty store description");
				else {
					Node key = attrs.getNamedItem(KEY_ATTR);
					if (key == null)
						Log.w(CLASS_TAG, "No key added");
					else {
						String strKey = key.getNodeValue();
						if (strKey == null || strKey.isEmpty()) {
							Log.e(CLASS_TAG, String.format("RSA for store %s key is null or empty", storeName));
						}
						else {
							String storeConstantName = mHelperMapping.get(storeName);
							if (storeConstantName == null)
								Log.e(CLASS_TAG, String.format("No constant name for store id %s", storeName));
							else {
								mOptionBuilder.addStoreKey(storeConstantName, strKey);
								Log.d(CLASS_TAG, String.format("Key for store %s successfully added", storeName));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up the record by internal id. Non-entitled SKUs are consumed, and
	 * ConsumeFinishListener stamps the time. Entitled ones get consume time 0 instead, which keeps
	 * them out of checkForConsume because its filter only accepts -1. Exceptions go to the engine
	 * error handler.
	 */
	public void purchaseProcessed(long _id) {
		try
		{
			Log.d("engine", "purchaseProcessed");
			final DatabaseHelper dbh = DatabaseHelper.getHelper(mContext);
			final PaymentDescription descr = dbh.getPaymentDescription(_id);
			if (descr == null)
				Log.d(CLASS_TAG, "error 1209");
			else {
				Purchase purchase = descr.getPurchaseObject();
				if (purchase == null)
					Log.d(CLASS_TAG, "Payment description with null purchase object");
				else {
					// Stored purchases hold the store SKU; it is mapped back to the payment name
					// because mEntitledSku holds XML names.
					String sku = SkuManager.getInstance().getSku(mHelper.getConnectedAppstoreName(), purchase.getSku());

					if (!mEntitledSku.contains(sku))
						mHelper.consumeAsync(purchase, new ConsumeFinishListener(_id, dbh));
					else {
						descr.setConsumeTime(0);
						dbh.savePaymentDescription(descr);
					}

					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}
		catch (Exception e)
		{
			com.norrivik.engine.Error.processException(e);
		}
	}

	/**
	 * Each of these that this class calls is invoked from a task posted with runOnGLThread.
	 */
	private native void onCancel(String name);
	private native void onError(String name, int code, String msg);
	private native void onPurchase(String name, int multi, long id, String signature, String json);
	private native void onRefund(String name);
	private native void onSent(String name);
	private native void onVerify(String name, long id, String signature, String json);
	private native void updateSkuDetails(String name, String price, String title);

	/**
	 * Stamps the verification code, the current time and the status on the record with this id;
	 * checkForConsume only consumes records whose verify time is no longer -1.
	 */
	private void verificationCallback(long paymentInternalId, int code, String verifyStatus)
	{
		DatabaseHelper dbh = DatabaseHelper.getHelper(mContext);
		PaymentDescription descr = dbh.getPaymentDescription(paymentInternalId);
		if (descr == null)
			Log.d("[OpenIAB]", "error 1209");
		else {
			descr.setVerifyData(code, System.currentTimeMillis(), verifyStatus);
			dbh.savePaymentDescription(paymentInternalId, descr);
		}
	}

	/**
	 * Entitled names use the first Google account name as payload; otherwise, or with no such
	 * account, 32 random ALPHABET characters are used. If the setup state is not 0, no flow starts
	 * and no native callback follows.
	 */
	public void tryBuy(final String name, final float mult) {
		String payload = "";

		if (mEntitledSku.contains(name)) {
			AccountManager accountManager = (AccountManager)mContext.getSystemService(Context.ACCOUNT_SERVICE);
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (accounts.length > 0)
				payload = accounts[0].name;
		}

		if (payload.isEmpty()) {
			final int alphabetLength = ALPHABET.length() - 1;
			final SecureRandom rand = new SecureRandom();
			for (int i = 0; i < 32; i++){
				// k ranges over 0..ALPHABET.length()-2, and substring(k, k + 1) appends the single
				// character at k.
				int k = rand.nextInt(alphabetLength);
				payload += ALPHABET.substring(k, k + 1);
			}
		}

		if (mHelper.getSetupState() == 0) {
			mHelper.launchPurchaseFlow(mContext, name, RC_REQUEST,
					new IabHelper.OnIabPurchaseFinishedListener() {
						@Override
						public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
							try {
								Runnable task;
								// Responses 0 and 7 become a purchase, 1 and -1005 a cancel and
								// anything else an error; each outcome posts one task to the GL
								// thread.
								final int res = result.getResponse();
								// 0: OK, 7: item already owned
								if (res == 0 || res == 7) {
									// we have purchase information to process
									final String purchaseName = purchase.getSku();
									final String json = purchase.getOriginalJson();
									final String signature = purchase.getSignature();
									final DatabaseHelper dbh = DatabaseHelper.getHelper(mContext);
									// A new record is saved on each successful flow, including
									// response 7, and its database id is what onPurchase receives.
									PaymentDescription descr = new PaymentDescription(purchase);
									descr.setPurchaseTime(System.currentTimeMillis());
									final long id = dbh.savePaymentDescription(descr);
									descr.setInternalId(id);

									task = new Runnable() {
										@Override
										public void run() {
											// mult is truncated to int, so 2.9 becomes 2 and 0.5
											// becomes 0.
											onPurchase(purchaseName, (int) mult, id, signature, json);
										}
									};
								} else if (res == 1 || res == -1005) {
									// 1: user canceled
									task = new Runnable() {
										@Override
										public void run() {
											onCancel(name);
										}
									};
								} else {
									task = new Runnable() {
										@Override
										public void run() {
											onError(name, result.getResponse(), result.toString());
										}
									};
								}

								mContext.runOnGLThread(task);
							}
							catch (Exception e) {
							}
						}
					},
					payload
			);
		}
	}
}
