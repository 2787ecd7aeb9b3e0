package com.selrara.fiinote.editor;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.Task;

import java.util.HashSet;

/**
 * Copies the files that a copied text refers to into the clip folder and stores the clip, behind
 * the progress dialog. Null means the clip could not be stored.
 */
final class ClipChoiceCallback implements Task<HashSet<String>> {
	final ClipboardController controller;
	final HashSet<String> files;
	final String dir;
	final FiiSpannableStringBuilder text;
	final boolean full;

	ClipChoiceCallback(ClipboardController controller, HashSet<String> files, String dir, FiiSpannableStringBuilder text, boolean full) {
		this.controller = controller;
		this.files = files;
		this.dir = dir;
		this.text = text;
		this.full = full;
	}

	@Override
	public final HashSet<String> execute() {
		controller.setPendingClip(files, dir, text);
		return controller.saveClip() ? files : null;
	}

	@Override
	public final void onResult(HashSet<String> result) {
		if (result == null) {
			Toast.makeText((Context) controller.owner, R.string.out_of_memory, Toast.LENGTH_LONG).show();
		} else {
			controller.owner.showMessage(full ? R.string.copy_done : R.string.copy_screenshot, 1);
		}
	}
}
