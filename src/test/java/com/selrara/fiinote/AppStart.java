/*
 * start prepares the environment through AppTestSetup.start. It then builds an intent with
 * intentFromProperties and resolves the activity class with activityClass. Finally it sets up the
 * activity, runs the main looper's pending work, and draws the window's decor view into a PNG.
 * AppTestSetup.start has to run first, so that storage and the server settings are in place before
 * the activity reads them.
 */
package com.selrara.fiinote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as the launcher does, or with the intent that the
 * system properties start.action, start.data, start.file, start.text, start.type, start.class and
 * start.extras (KEY=value;KEY:int=1;KEY:bool=true) give, with the server stand-in of stubs/ on
 * 127.0.0.1, then writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestSetup.start(RuntimeEnvironment.getApplication());
		Intent intent = intentFromProperties();
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		// Runs work the activity posted to the main thread, so the screenshot shows the screen
		// after it.
		shadowOf(Looper.getMainLooper()).idle();
		// The start.out property overrides where the screenshot goes.
		File out = new File(System.getProperty("start.out", "target/start/screen.png"));
		out.getParentFile().mkdirs();
		View root = activity.getWindow().getDecorView();
		// A decor view that was never laid out reports 0. It falls back to 480×800 and is measured
		// and laid out exactly at that size, so that draw has something to paint.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// Marks an activity that finished itself at start, since its screenshot may not show what
		// was expected.
		System.out.println("started: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "") + ", screenshot " + out);
	}

	static Intent intentFromProperties() {
		Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
		// Only ACTION_MAIN gets the launcher category, matching how the launcher starts the app.
		if (intent.getAction().equals(Intent.ACTION_MAIN)) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String type = System.getProperty("start.type");
		String data = System.getProperty("start.data");
		String file = System.getProperty("start.file");
		// start.data wins over start.file. A file path is made absolute and turned into a file:
		// URI.
		Uri uri = data != null ? Uri.parse(data) : file != null ? Uri.fromFile(new File(file).getAbsoluteFile()) : null;
		// For ACTION_SEND the URI goes in EXTRA_STREAM and the type is set alone. Any other action
		// gets both as the intent's data and type.
		if (uri != null && Intent.ACTION_SEND.equals(intent.getAction())) {
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.setType(type);
		} else if (uri != null) {
			intent.setDataAndType(uri, type);
		} else if (type != null) {
			intent.setType(type);
		}
		if (System.getProperty("start.text") != null) {
			intent.putExtra(Intent.EXTRA_TEXT, System.getProperty("start.text"));
		}
		// Example: "n:int=3;on:bool=true;s=x" gives an int n=3, a boolean on=true and a string
		// s="x". An entry without '=' is skipped, including the single empty entry when the
		// property is unset. Only the first '=' splits, so "a=b=c" gives a="b=c". A non-number
		// after :int makes parseInt throw NumberFormatException.
		for (String extra : System.getProperty("start.extras", "").split(";")) {
			int eq = extra.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = extra.substring(0, eq), value = extra.substring(eq + 1);
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
			} else if (key.endsWith(":bool")) {
				intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
			} else {
				intent.putExtra(key, value);
			}
		}
		if (System.getProperty("start.class") != null) {
			// start.class names an activity inside the app's package and skips resolution in
			// activityClass.
			intent.setComponent(new ComponentName(intent.getPackage(), System.getProperty("start.class")));
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// With no explicit component, the first manifest activity that matches is used. No match
		// throws IllegalStateException.
		if (intent.getComponent() == null) {
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty()) {
				throw new IllegalStateException("no activity in the manifest takes " + intent);
			}
			intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		}
		// Loads the class by name, so it must be on the test classpath.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}
}
