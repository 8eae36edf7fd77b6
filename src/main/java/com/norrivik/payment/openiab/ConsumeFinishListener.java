/*
 * Records a successful consume in the payment database. When a consume request finishes with
 * response 0, it reloads the stored payment description by the internal id given at construction,
 * sets the current time as its consume time and saves it. Any other response, a null helper or a
 * missing record only logs, and the database is left unchanged.
 */
package com.norrivik.payment.openiab;

import com.norrivik.engine.DatabaseHelper;
import com.norrivik.engine.Log;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class ConsumeFinishListener implements IabHelper.OnConsumeFinishedListener
{
	private long				mPaymentInternalId;
	private DatabaseHelper		mDbHelper;

	public ConsumeFinishListener(long pId, DatabaseHelper dbh){
		mPaymentInternalId = pId;
		mDbHelper = dbh;
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("[OpenIAB]", "Consume result: " + result.toString());
		if (result.getResponse() == 0) {
			if (mDbHelper == null) {
				Log.d("ConsumeListener", "DB helper is null");
			} else {
				PaymentDescription descr = mDbHelper.getPaymentDescription(mPaymentInternalId);
				if (descr == null) {
					Log.d("ConsumeListener", "No payment description");
				} else {
					descr.setConsumeTime(System.currentTimeMillis());
					mDbHelper.savePaymentDescription(mPaymentInternalId, descr);
				}
			}
		}
	}
}
