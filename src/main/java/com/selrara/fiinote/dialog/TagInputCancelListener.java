/*
 * Cancel-button handler of the tag dialog: it only hides the keyboard from the input and never
 * calls cancel itself.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;

final class TagInputCancelListener implements DialogInterface.OnClickListener
{
	final TagInputDialog	owner;
	final TextView input;

	TagInputCancelListener(TagInputDialog owner, TextView input)
	{
		this.owner = owner;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		FileUtils.hideKeyboard(input);
	}
}
