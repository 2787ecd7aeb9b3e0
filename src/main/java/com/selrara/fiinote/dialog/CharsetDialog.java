/*
 * Builds a dialog for picking a character set for a byte buffer, with a preview of the first 100
 * bytes decoded in the chosen charset. The constructor lists the runtime's available charsets,
 * preselects one, and hands the spinner, buttons and cancel handler to listener classes that share
 * the package-visible fields content and selectedIndex. CharsetSelectListener updates
 * selectedIndex and calls updatePreview. ImportConfirmListener and DismissCancelListener use the
 * selection and clear content. Call show() to display it.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

import java.nio.charset.Charset;
import java.util.Set;

public final class CharsetDialog {

	/**
	 * Raw bytes being decoded; the confirm and cancel listeners set this to null once they have
	 * handled it.
	 */
	byte[] content;

	final String[] charsetNames;

	private final AlertDialog.Builder dialog;

	private final TextView preview;

	int selectedIndex;

	public CharsetDialog(final Context context, byte[] content, String name, final CharsetCallback cb) {
		this.content = content;
		View customView = ViewInflater.inflate(context, R.layout.dialog_charsets);
		Charset defaultChar = Charset.defaultCharset();
		final Set<String> sets = Charset.availableCharsets().keySet();
		charsetNames = new String[sets.size()];
		int selected = 0;

		// The charset is chosen from the argument first, then the stored setting, then the
		// platform default.
		if (name == null)
			name = AppSettings.getInstance(context).charset;
		if (name == null)
			name = defaultChar.name();
		int a = 0;

		// Names are matched ignoring case. With no match, selected stays 0, the first name in
		// availableCharsets' sorted order.
		for (final String set : sets) {
			if (set.equalsIgnoreCase(name))
				selected = a;
			charsetNames[a++] = set;
		}

		preview = (TextView) customView.findViewById(R.id.dialog_progress);
		this.selectedIndex = selected;
		final Spinner spinnerCharset = (Spinner) customView.findViewById(R.id.search_src_text);
		final SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter(context, R.layout.simple_spinner_dropdown_item2, android.R.id.text1, charsetNames);

		spinnerCharset.setAdapter(adapter);
		spinnerCharset.setSelection(selectedIndex);
		spinnerCharset.setOnItemSelectedListener(new CharsetSelectListener(this));
		updatePreview();
		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.character_language)
				.setView(customView)
				.setCancelable(true)
				.setPositiveButton(cb == null ? android.R.string.ok : R.string.import_, new ImportConfirmListener(this, cb, context))
				.setOnCancelListener(new DismissCancelListener(this, cb))
				.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
	}

	final void updatePreview() {
		try {
			// At most 100 bytes are decoded; a 250-byte buffer previews bytes 0 to 99.
			String txt = new String(this.content, 0, this.content.length <= 100 ? this.content.length : 100, charsetNames[this.selectedIndex]);
			if (txt.length() > 1) {
				// The last decoded character is dropped, which removes a character that the
				// 100-byte cut may have split. Line endings become \n, and "..." marks the cut.
				txt = txt.substring(0, txt.length() - 1).trim().replace("\r\n", "\n").replace("\r", "\n");
				if (txt.length() > 0)
					txt += "...";
			}
			// An unsupported charset name or null content throws; the catch below leaves the
			// previous preview text unchanged.
			this.preview.setText(txt.trim());
		} catch (Exception ein) {}
	}

	public final void show() {
		dialog.create().show();
	}
}
