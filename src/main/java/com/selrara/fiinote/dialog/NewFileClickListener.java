/*
 * Positive-button handler for an input dialog that edits the MIME type mapped to a name in the
 * share importer. Empty input removes the mapping. Any other value must look like type/subtype
 * before it is stored. A rejected value shows a toast and reports onReject instead of onAccept.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.editor.ShareIn;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class NewFileClickListener implements DialogInterface.OnClickListener {

	private final InputDialog owner;

	private final TextView input;

	private final ShareIn shareIn;

	private final String name;

	private final ConfirmCallback callback;

	NewFileClickListener(InputDialog owner, TextView input, ShareIn shareIn, String name, ConfirmCallback callback) {
		this.owner = owner;
		this.input = input;
		this.shareIn = shareIn;
		this.name = name;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FileUtils.hideKeyboard(input);
		// The value is trimmed, so input made only of spaces counts as empty.
		String data = input.getText().toString().trim();
		if (data.length() == 0)
			shareIn.fileImporter.removeMimeType(name);
		else {
			// the value must contain a '/' that is neither first nor last
			final int ind = data.indexOf('/');
			// For example, "text/plain" passes, while "text", "/plain" and "text/" fail. Only the
			// first '/' is checked, so "a//" fails but "a/b/" passes.
			if (ind == -1 || ind == 0 || ind == data.length() - 1) {
				Toast.makeText(shareIn, R.string.invalid_name, Toast.LENGTH_LONG).show();
				callback.onReject();
				return;
			}
			shareIn.fileImporter.setMimeType(name, data);
		}

		callback.onAccept();
	}
}
