/*
 * Handles the title-bar Next button of NewFolderDialog: it hides the keyboard, closes that dialog
 * and opens a TagInputDialog for the same activity, category fragment and folder.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.util.FileUtils;

final class FolderOkListener implements View.OnClickListener {
	final NewFolderDialog owner;
	final TextView nameView;
	final Activity activity;
	final CategoryFragment category;
	final NoteFolder folder;

	FolderOkListener(final NewFolderDialog owner, final TextView nameView, final Activity activity, final CategoryFragment category, final NoteFolder folder) {
		this.owner = owner;
		this.nameView = nameView;
		this.activity = activity;
		this.category = category;
		this.folder = folder;
	}

	@Override
	public final void onClick(final View v) {
		FileUtils.hideKeyboard(nameView);
		// A plain View click does not close an AlertDialog the way its own buttons do, so the
		// dialog is cancelled here before the next dialog opens.
		owner.dialog.cancel();
		(new TagInputDialog(activity, category, folder)).show();
	}
}
