// Stand-in for zxing's barcode scanner app (com.google.zxing.client.android, not served):
// CaptureActivity, the scan screen. There is no camera here: the frame to scan is the picture
// whose path comes in the extra SCAN_IMAGE, decoded with zxing core. The text found comes back in
// the extra "result", as the app reads it; without a picture or a code the screen shows the prompt
// until it is cancelled.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {
    public static final String SCAN_IMAGE = "SCAN_IMAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String text = scan(getIntent().getStringExtra(SCAN_IMAGE));
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
            return;
        }
        final TextView prompt = new TextView(this);
        prompt.setText(getIntent().getStringExtra("PROMPT_MESSAGE"));
        setContentView(prompt);
        setResult(RESULT_CANCELED);
    }

    /** The text of the code in the picture at path, or null. */
    private static String scan(String path) {
        if (path == null) {
            return null;
        }
        final Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            final Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
