/*
 * Static bridge that passes an earned-item count to a native method and returns its result.
 */
package com.norrivik.engine.sponsorpay;

public class SPNativeDelegate {

	public static boolean OnEarnPoints(int itemsCount) {
		return earnedPoints(itemsCount);
	}
		
	private static native boolean earnedPoints(int itemsCount);
}
