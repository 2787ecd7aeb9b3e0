/*
 * Builds the create-note dialog for a folder. It has a name field hinted with a suggested name, a
 * private/public toggle, a parent-path field that completes from existing folder names, and a
 * template spinner. The OK button passes all of these to NoteCreateListener, which creates the
 * note. The title's Next button goes to FolderOkListener, which switches to a TagInputDialog. The
 * AlertDialog is built once here and shown by show().
 */
package com.selrara.fiinote.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;

public final class NewFolderDialog
{
	final AlertDialog dialog;

	public NewFolderDialog(final Activity activity, final CategoryFragment category, final NoteFolder folder, final int defaultColor)
	{
		final String path = folder.suggestName(activity, null);
		final View view = ViewInflater.inflate(activity, R.layout.dialog_textinput);
		final TextView text = (TextView) view.findViewById(R.id.dialog_descript);
		text.setHint(path);
		final View encrypt = view.findViewById(R.id.bt_private);
		final View public_ = view.findViewById(R.id.bt_public);
		// Both buttons share one listener that flips only the private button's selected state, so
		// pressing either one toggles it; NoteCreateListener later reads that state.
		final ToggleSelectListener toggleSelect = new ToggleSelectListener(this, encrypt);
		encrypt.setOnClickListener(toggleSelect);
		public_.setOnClickListener(toggleSelect);
		// When a lock value exists for the whole folder ('##all'), the note is forced private and
		// both buttons are disabled so the choice cannot change.
		if (LockStore.lookupValue(activity, folder.getPrefix(), "##all") != null)
		{
			encrypt.setSelected(true);
			FileUtils.setViewEnabled(encrypt, false);
			FileUtils.setViewEnabled(public_, false);
		}

		final TextView prompt = (TextView)view.findViewById(R.id.tv_path);
		final AutoCompleteTextView folder_path = (AutoCompleteTextView)view.findViewById(R.id.et_path);
		final String[] folders = NoteStorage.getNotesStore().getFolderNames();
		if (folders != null && folders.length > 0)
		{
			folder_path.setAdapter(new SelectableArrayAdapter<String>(activity, folders));
			// Suggestions start after one typed character; with no folder names, the field gets no
			// adapter at all.
			folder_path.setThreshold(1);
		}
		// The parent folder name appears in a label over the start of the path field.
		final String parentPath = NoteStorage.folderDisplayName(activity, folder.getPrefix()) + '/';
		prompt.setText(parentPath);
		// Left padding is the label's text width plus 10 dp, so typed text starts after the label;
		// e.g. a label 80 px wide at density 2 gives 80 + 20 = 100 px.
		folder_path.setPadding((int)(prompt.getPaint().measureText(parentPath) + 10*AppSettings.density), 0, 0, 0);
		
		folder_path.setText(null);
		text.requestFocus();
		
		// Preselects the spinner entry that is the very same object as the folder's '##unfiled'
		// template; matching is by reference, and index 0 is kept when nothing matches.
		final NoteFileHeader selectedHeader = folder.getTemplate("##unfiled");
		int selectedIndex = 0;
		final NoteFileHeader[] allTemplates = TemplateStore.getInstance().getAllTemplates();
		final CharSequence[] allDisplayText = new CharSequence[allTemplates.length];
		
		for (int i=0; i<allDisplayText.length; ++i)
		{
			if (selectedHeader == allTemplates[i])
				selectedIndex = i;
			allDisplayText[i] = allTemplates[i].getDisplayText(activity);
		}

		final SelectableArrayAdapter<CharSequence> adapter = new
				SelectableArrayAdapter<CharSequence>(activity, R.layout.spinner_simple, android.R.id.text1, allDisplayText);
		
		final Spinner spinner = (Spinner) view.findViewById(R.id.templates);
		spinner.setAdapter(adapter);
		spinner.setSelection(selectedIndex);
		
		final View titleView = ViewInflater.inflate(activity, R.layout.dialog_blur_button);
		((TextView)titleView.findViewById(R.id.title)).setText(R.string.sug_create_new_note);
		final Button button = (Button)titleView.findViewById(R.id.blur_button);
		button.setText(R.string.tag_next);
		button.setOnClickListener(new FolderOkListener(this, text, activity, category, folder));
		
		this.dialog = new AlertDialog.Builder(activity)
		.setCustomTitle(titleView).setView(view).setCancelable(false)
		.setPositiveButton(android.R.string.ok, new NoteCreateListener(this, text, folder_path, allTemplates, spinner, defaultColor, folder, activity, category, encrypt))
		.setNegativeButton(android.R.string.cancel, new FolderCancelListener(this, text))
		.create();
		
		// Keeps the soft keyboard showing when the dialog opens, since focus was put on the name
		// field.
		this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	public final void show()
	{
		this.dialog.show();
	}
}
