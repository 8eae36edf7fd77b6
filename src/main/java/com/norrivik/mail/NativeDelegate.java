/*
 * Forwards a mail send result and mail id to native code.
 */
package com.norrivik.mail;

public class NativeDelegate
{
	public static void OnMailSended(int result, int mailId) {
		mailSended(result, mailId);
	}

	private static native void mailSended(int result, int mailId);
}
