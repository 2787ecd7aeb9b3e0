package com.selrara.fiinote.editor.core;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiEditText;
import com.wallet.univer.R;

/**
 * Translates a range of text in the web translator, into language (a code such as "de" or
 * "zh-Hans").
 */
public final class Translator {

	public final void translate(FiiEditText editText, int start, int end, String language) {
		String text = TextUtils.substring(editText.getText(), Math.min(start, end), Math.max(start, end)).replace('\ufffc', ' ').trim();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bing.com/translator?to=" + Uri.encode(language) + "&text=" + Uri.encode(text)));
		try {
			editText.getContext().startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(editText.getContext(), R.string.no_browser, Toast.LENGTH_LONG).show();
		}
	}
}
