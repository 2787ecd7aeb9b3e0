package com.selrara.fiinote.editor;

import android.content.ClipData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.util.HashSet;

/**
 * Stores copied page content with its files as the clip, behind the progress dialog, and puts its
 * picture on the system clipboard so that other apps can paste it. Null means the clip could not
 * be stored.
 */
final class ClipNoteCallback implements Task<HashSet<String>> {
	final ClipboardController controller;
	final HashSet<String> files;
	final String dir;
	final Layer content;
	final int color;
	// A copy (not a cut) is confirmed with a message
	final boolean confirm;
	private String imagePath;

	ClipNoteCallback(ClipboardController controller, HashSet<String> files, String dir, Layer content, int color, boolean confirm) {
		this.controller = controller;
		this.files = files;
		this.dir = dir;
		this.content = content;
		this.color = color;
		this.confirm = confirm;
	}

	@Override
	public final HashSet<String> execute() {
		imagePath = controller.prepareContentClip(files, dir, content, color);
		return controller.saveClip() ? files : null;
	}

	@Override
	public final void onResult(HashSet<String> result) {
		if (result == null) {
			Toast.makeText((Context) controller.owner, R.string.out_of_memory, Toast.LENGTH_LONG).show();
			return;
		}
		if (imagePath != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The "fiinote" label marks the clip as this app's, so pasting here takes the content
			Uri uri = FileUtils.getUriForFile((Context) controller.owner, new File(imagePath));
			ClipData.Item item = AppSettings.getSettings(null).uriClip ? new ClipData.Item(uri) : new ClipData.Item(imagePath);
			AppSettings.setLastClip(uri.toString());
			controller.setClipSafely((android.content.ClipboardManager) controller.getClipboard(),
					new ClipData("fiinote", new String[] { "image/jpeg" }, item));
			ClipboardController.copyTime = System.currentTimeMillis();
		}
		if (confirm) {
			controller.owner.showMessage(imagePath != null ? R.string.copy_screenshot : R.string.copy_done, 1);
		}
	}
}
