/*
 * Negative-button handler of the new-folder dialog: it only hides the soft keyboard from the name
 * field, and the AlertDialog closes itself after the click.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;
import android.widget.TextView;

import com.selrara.fiinote.util.FileUtils;

final class FolderCancelListener implements DialogInterface.OnClickListener
{
	final NewFolderDialog owner;
	final TextView nameView;
	
	FolderCancelListener(final NewFolderDialog owner, final TextView nameView)
	{
		this.owner = owner;
		this.nameView = nameView;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		FileUtils.hideKeyboard(nameView);
	}
}
