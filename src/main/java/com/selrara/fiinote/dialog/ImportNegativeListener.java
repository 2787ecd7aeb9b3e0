/*
 * Negative-button handler for ImportDialog. In entry mode (null url) it hides the keyboard from
 * the title field, and in either mode it resets QrCodeGenerator.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.QrCodeGenerator;

final class ImportNegativeListener implements DialogInterface.OnClickListener
{
	final ImportDialog owner;
	final String url;
	final TextView textView;
	
	ImportNegativeListener(
			ImportDialog importDialog, String url, TextView textView)
	{
		owner = importDialog;
		this.url = url;
		this.textView = textView;
	}

	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Only entry mode forces the keyboard open, so only that mode hides it.
		if(url==null)FileUtils.hideKeyboard(textView);
		QrCodeGenerator.reset();
	}
}
