/*
 * Turns text into a black-on-white QR bitmap through ZXing's QRCodeWriter. The last text and its
 * bitmap are kept in static fields, so a later call with equal text gets the same Bitmap object
 * back until reset clears both.
 */
package com.selrara.fiinote.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrara.fiinote.storage.AppSettings;

import java.util.HashMap;

/**
 * Renders text as a QR code. The last image is kept for the same text until reset, which the
 * dialogs showing it call when they close.
 */
public final class QrCodeGenerator {
	private static String lastText;
	private static Bitmap lastBitmap;

	public static Bitmap generate(String text) throws WriterException {
		if (lastBitmap != null && text.equals(lastText)) {
			return lastBitmap;
		}
		// Side length in pixels is 200 times the screen density; for example, density 2.0 asks for
		// a 400 by 400 matrix.
		int size = (int) (200 * AppSettings.density);
		HashMap<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, so module (x, y) lands at index y * width + x.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		lastText = text;
		lastBitmap = bitmap;
		return bitmap;
	}

	public static void reset() {
		lastText = null;
		lastBitmap = null;
	}
}
