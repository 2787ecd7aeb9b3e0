/*
 * OK handler of a NewItemDialog. It trims the typed name and passes it, with the dialog's current
 * prefix, to the callback, then dismisses. A blank name is replaced by a name suggested by that
 * prefix's folder.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

final class RenameConfirmListener2 implements DialogInterface.OnClickListener
{
	final NewItemDialog dialog;
	final EditText input;
	final boolean useDefault;
	final Context context;
	final String defaultName;
	final NameCallback callback;

	RenameConfirmListener2(NewItemDialog dialog, EditText input, boolean useDefault, Context context,
			String defaultName, NameCallback callback)
	{
		this.dialog = dialog;
		this.input = input;
		this.useDefault = useDefault;
		this.context = context;
		this.defaultName = defaultName;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		FileUtils.hideKeyboard(input);
		String name=input.getText().toString().trim();
		// For blank input, useDefault asks for a plain suggestion. Otherwise a non-null
		// defaultName, once normalized, seeds the suggestion. With neither, the dialog is
		// cancelled and the callback is never called.
		if(name.length()==0)
		{
			if(useDefault)
				name = NoteStorage.getFolder(this.dialog.prefix).suggestName(context, null);
			else
			{
				if(defaultName!=null)
					name = NoteStorage.getFolder(this.dialog.prefix).suggestName(context, FileUtils.normalize(defaultName));
				else
				{
					dialog.cancel();
					return;
				}
			}
		}
		callback.onNameSelected(this.dialog.prefix, name);
		// The dialog is dismissed rather than cancelled, so its cancel listener fires only on the
		// no-name path above.
		dialog.dismiss();
	}
}
