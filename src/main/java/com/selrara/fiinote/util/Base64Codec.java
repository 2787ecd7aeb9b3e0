package com.selrara.fiinote.util;

import android.util.Base64;

/**
 * Base64 for encrypted note bodies, sync uploads and request parameters.
 */
public final class Base64Codec {
	public static String encode(byte[] data) {
		return encode(data, false);
	}

	/** With lineBreaks the text is wrapped every 76 chars; without it, it is one line. */
	public static String encode(byte[] data, boolean lineBreaks) {
		return Base64.encodeToString(data, lineBreaks ? Base64.DEFAULT : Base64.NO_WRAP);
	}

	/** Line breaks in the input are ignored. */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
