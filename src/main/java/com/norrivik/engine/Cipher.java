package com.norrivik.engine;

/**
 * Weak enciphering of the blobs the editions hand each other (SharedPrefServerActivity,
 * SharedPrefClientActivity): each byte is XORed with a repeating key, so the one operation
 * undoes itself. Null gives an empty array.
 */
class Cipher {
	private static final byte[] KEY = "com.norrivik.engine.SharedPref".getBytes();

	static byte[] encryptWeak(byte[] data) {
		return xor(data);
	}

	static byte[] decryptWeak(byte[] data) {
		return xor(data);
	}

	private static byte[] xor(byte[] data) {
		if (data == null)
			return new byte[0];
		// The result is a new array, and the input is left as it was.
		byte[] res = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The key repeats. With its 30 bytes, data byte 31 uses key byte 1. XORing twice gives
			// the input back.
			res[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
		}
		return res;
	}
}
