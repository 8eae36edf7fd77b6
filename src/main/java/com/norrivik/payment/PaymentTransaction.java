/*
 * A payment transaction record with a fixed binary format, plus helpers to log it. serialize
 * writes a format-version int and then the fields in a set order with DataOutputStream.
 * deserialize reads the fields back in that same order. The value -1 marks numeric fields as
 * unset, and a quantity still at -1 after reading makes deserialize return null.
 */
package com.norrivik.payment;

import com.norrivik.engine.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PaymentTransaction {
	/**
	 * Written as the first int of every record. deserialize reads it and throws it away.
	 */
	private final static int serialVersionUID = 1;
	
	public String paymentId;
	public String paymentSystem;
	/**
	 * A quantity of -1 is the failure marker for deserialize, so a record stored with quantity -1
	 * can never be read back.
	 */
	public int quantity = -1;
	public long time = -1;
	public long processingTime = -1;
	public long consumeTime = -1;
	public long internalId = -1;
	public String customData;
	
	public PaymentTransaction() {		
	}

	/**
	 * Null paymentId and customData are replaced with "" on this object itself. paymentSystem must
	 * already be non-null when this is called.
	 */
	public byte[] serialize() {
		if (paymentId == null) {
			paymentId = "";
		}

		if (customData == null) {
			customData = "";
		}
		
		// initial buffer size estimate
		final int capacity = 
				4 + 
				4 + 
				8 + 
				8 + 
				4 + 
				paymentId.length() + 
				customData.length();
		
		// The size is only a starting hint, because ByteArrayOutputStream grows as needed.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(capacity + 32);
		DataOutputStream outWriter = new DataOutputStream(bos);		
		try {
			outWriter.writeInt(PaymentTransaction.serialVersionUID);
			// writeUTF writes a 2-byte length and then modified UTF-8. A string longer than 65535
			// encoded bytes throws UTFDataFormatException, which is caught below and makes the
			// method return null.
			outWriter.writeUTF(paymentId);
			outWriter.writeUTF(paymentSystem);
			outWriter.writeInt(quantity);
			outWriter.writeLong(time);
			outWriter.writeLong(processingTime);
			outWriter.writeLong(consumeTime);
			outWriter.writeLong(internalId);
			outWriter.writeUTF(customData);
			
			// The finally block still closes both streams after this return.
			return bos.toByteArray();
		} catch (IOException e) {
			com.norrivik.engine.Error.processException(e);
		} finally {
			try {
				outWriter.close();
				bos.close();
			} catch (IOException e) {
			}
		}

		return null;
	}

	/**
	 * Reads must stay in exactly the order serialize writes. On truncated input an EOFException is
	 * reported, and fields not yet read keep their defaults. For example, if the data ends right
	 * after paymentSystem, quantity stays -1 and the result is null.
	 */
	public static PaymentTransaction deserialize(byte[] data) {
		PaymentTransaction res = new PaymentTransaction();
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		DataInputStream reader = new DataInputStream(input);	
		try {
			// format version, not checked
			reader.readInt();
			
			res.paymentId = reader.readUTF();
			res.paymentSystem = reader.readUTF();
			res.quantity = reader.readInt();
			res.time = reader.readLong();
			res.processingTime = reader.readLong();
			res.consumeTime = reader.readLong();
			res.internalId = reader.readLong();
			res.customData = reader.readUTF();
		} catch (IOException e) {
			com.norrivik.engine.Error.processException(e);
		} finally {
			try {
				reader.close();
				input.close();
			} catch (IOException e) {
			}
		}
		 
		return res.quantity == -1 ? null : res;
	}
	
	/**
	 * Linear search by paymentId that returns the first match, or null. A null id never matches.
	 */
	public static PaymentTransaction isInList(List<PaymentTransaction> lst, String id) {
		for (PaymentTransaction pt: lst) {
			if (pt.paymentId.equals(id)) {
				return pt;
			}
		}
		return null;
	}
	
	public static void dump(List<PaymentTransaction> lst) {
		for (PaymentTransaction t : lst) {
			dump(t);
		}
	}

	/**
	 * Builds one line for each transaction and logs it under the "engine" tag.
	 */
	public static void dump(PaymentTransaction t) {
		StringBuilder sb = new StringBuilder(128);
		dump(t, sb);
		Log.d("engine", sb.toString());
	}
	
	/**
	 * Each entry is appended directly after the previous one.
	 */
	public static void dump(List<PaymentTransaction> lst, StringBuilder out) {
		for (PaymentTransaction t : lst) {
			dump(t, out);
		}
	}
	
	public static void dump(PaymentTransaction t, StringBuilder out) {
		out.append("iId: ").append(t.internalId);
		out.append("   id: ").append(t.paymentId);
		out.append("   sys: ").append(t.paymentSystem);
		out.append("   time: ").append(convertTime(t.time));
		out.append("   pTime: ").append(convertTime(t.processingTime));
		out.append("   cTime: ").append(convertTime(t.consumeTime));
		out.append("   udata: ").append(t.customData);		
	}
	
	/**
	 * Formats milliseconds since the epoch in the default time zone and locale. An unset value of
	 * -1 is a valid Date, so it prints as one millisecond before the epoch rather than taking the
	 * "invalid-" branch.
	 */
	public static String convertTime(long time) {
		String res;
		try {
			Date date = new Date(time);
			Format format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
			res = format.format(date).toString();
		}
		catch (Exception ex) {
			res = "invalid-" + time;
		}
		
		return res;		
	}
}
