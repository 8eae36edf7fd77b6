package com.norrivik.payment.inapp3;

import com.norrivik.payment.interfaces.IListener;
import com.norrivik.payment.interfaces.IResponse;
import com.norrivik.payment.listeners.ListenersMixer;
import com.norrivik.payment.listeners.NativeListener;

/**
 * Carries the outcome of one purchase attempt and delivers it to a listener when run. The billing
 * callback fills in the fields through the chained setters, and the payment manager later calls
 * run.
 */
public class InAppResponse implements IResponse
{
	public static enum Status
	{
		PURCHASED,
		CANCEL,
		ERROR,
		/**
		 * SENT has no case in run, so a SENT response calls no listener.
		 */
		SENT
	}
	private String name;
	private int countPerItem;
	private String sku;
	/**
	 * Id of the saved transaction record, set for purchased responses.
	 */
	private long internalId;
	private Status status;
	private int errorCode;
	private IListener listener;
	private String json = "";
	private String signature = "";
	
	public int getCountPerItem()
	{
		return countPerItem;
	}

	public InAppResponse setCountPerItem(int countPerItem)
	{
		this.countPerItem = countPerItem;
		return this;
	}

	public String getName()
	{
		return name;
	}

	public InAppResponse setName(String name)
	{
		this.name = name;
		return this;
	}

	public String getSku()
	{
		return sku;
	}

	public InAppResponse setSku(String sku)
	{
		this.sku = sku;
		return this;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public InAppResponse setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
		return this;
	}

	public Status getStatus()
	{
		return status;
	}

	public InAppResponse setStatus(Status status)
	{
		this.status = status;
		return this;
	}
	public InAppResponse setSignature(String sig)
	{
		signature = sig;
		return this;
	}
	public InAppResponse setJSON(String j)
	{
		json = j;
		return this;
	}

	@Override
	public void run()
	{
		// Only PURCHASED, CANCEL and ERROR call the listener.
		switch(status)
		{
			case PURCHASED:
				// Before onPurchase, the purchase JSON and signature go to a NativeListener. The
				// listener may be set directly, or it may be one of the listeners held by a
				// ListenersMixer, in which case each NativeListener in it gets them.
				if (listener != null && listener instanceof NativeListener) {
					NativeListener nl = (NativeListener) listener;
					if(nl!=null) {
						nl.setSignature(signature);
						nl.setJSON(json);
					}
				} else if(listener != null && listener instanceof ListenersMixer){
					ListenersMixer lm = (ListenersMixer) listener;
					IListener[] listners = lm.getListners();
					if(listners!=null){
						for (IListener l : listners) {
							if(l != null && l instanceof NativeListener){
								NativeListener nl = (NativeListener) l;
								if(nl!=null) {
									nl.setSignature(signature);
									nl.setJSON(json);
								}
							}
						}
					}
				}
			// Runs for every PURCHASED response, after any NativeListener has received its
			// signature and JSON.
			listener.onPurchase(name, countPerItem, internalId);
			break;
			case CANCEL:
			listener.onCancel(name);
			break;
			case ERROR:
			// No error text is passed; only the stored error code is passed.
			listener.onError(name, errorCode, null);
			break;
		}
	}

	@Override
	public InAppResponse setListener(IListener listener)
	{
		this.listener = listener;
		return this;
	}

	@Override
	public long getInternalId()
	{
		return internalId;
	}

	@Override
	public void setInternalId(long id)
	{
		internalId = id;
	}

}
