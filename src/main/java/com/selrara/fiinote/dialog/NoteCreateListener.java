/*
 * OK handler of NewFolderDialog that creates the note. It reads the title, optional parent path
 * and chosen template, picks a colour, rejects reserved names and asks the NoteFolder to create
 * '##' plus the path. On success it reloads the category view. The private button, passed in as
 * view, decides whether the new note is handed to the lock screen.
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;

final class NoteCreateListener implements DialogInterface.OnClickListener
{
	final NewFolderDialog owner;
	final TextView titleView;
	final AutoCompleteTextView nameEdit;
	final NoteFileHeader[] items;
	final Spinner spinner;
	final int defaultColor;
	final NoteFolder folder;
	final Activity activity;
	final CategoryFragment category;
	final View view;
	
	NoteCreateListener(final NewFolderDialog owner, final TextView titleView, final AutoCompleteTextView nameEdit, final NoteFileHeader[] items,
			final Spinner spinner, final int defaultColor, final NoteFolder folder, final Activity activity, final CategoryFragment category, final View view)
	{
		this.owner = owner;
		this.titleView = titleView;
		this.nameEdit = nameEdit;
		this.items = items;
		this.spinner = spinner;
		this.defaultColor = defaultColor;
		this.folder = folder;
		this.activity = activity;
		this.category = category;
		this.view = view;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int n) {
		FileUtils.hideKeyboard(this.titleView);
		String name = this.titleView.getText().toString().trim();
		String parent = FileUtils.sanitizeName(this.nameEdit.getText().toString().trim());
		// An empty parent after sanitizing becomes null, meaning the note goes directly into the
		// folder.
		if (parent.length() == 0)
			parent = null;
		
		final NoteFileHeader template = this.items[this.spinner.getSelectedItemPosition()];
		// The template's colour, made fully opaque, is used only when the template has no font
		// name and its colour differs from 0xFFF7F7F7; otherwise the dialog's default colour is
		// used.
		final int color = ((template.fontName==null && template.color!=0xFFF7F7F7) ? FileUtils.applyAlpha(255, template.color) : this.defaultColor);
		
		// A blank title falls back to the folder's suggested name under the chosen parent; a typed
		// title is sanitized.
		if (name.length() == 0) {
			name = this.folder.suggestName(this.activity, parent);
		} else {
			name = FileUtils.sanitizeName(name);
		}
		
		if (NoteStorage.isSpecialName(activity, name))
		{
			Toast.makeText(this.activity, R.string.sug_name_duplicated, Toast.LENGTH_LONG).show();
		}
		else
		{
			final String newPath = parent == null ? "##"+name : "##"+parent+'/'+name;
			if (this.folder.create(this.activity, newPath, color, template.path))
			{
				this.category.reload(this.folder.getPrefix()+newPath, true, true, 600);
				
				// Locking happens only when private is selected and no lock value exists yet for
				// this path; outside BrowserActivity, only leaveTime is stamped with the current
				// time.
				if (this.view.isSelected() && LockStore.lookupValue(activity, folder.getPrefix(), newPath) == null) {
					if (this.activity instanceof BrowserActivity)
						((BrowserActivity)this.activity).lockScreen.start(this.folder.getPrefix(), newPath);
					else
						BrowserActivity.leaveTime = System.currentTimeMillis();
				}
			}
		}
	}
}
