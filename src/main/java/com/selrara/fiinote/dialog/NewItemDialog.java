/*
 * Builds a name-input dialog for a new folder or note in the collection named by prefix. The hint
 * is a name suggested by the store for that prefix. The title button shows the collection name and
 * opens PathPickerListener's drop-down, which reads prefix from this object. OK goes to
 * RenameConfirmListener2 with the callback, and Cancel goes to ClearTextCancelListener.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

public final class NewItemDialog {
	protected AlertDialog dialog;
	/**
	 * Public so PathPickerListener can read it to preselect the current collection.
	 */
	public String prefix;
	public NewItemDialog(final Context context,
			final String prefix, final NameCallback callBack,
			final boolean isFolder, final String path) {
		this.prefix = prefix;
		
		final View view = ViewInflater.inflate(context,
				R.layout.dialog_name_input);
		((TextView) view.findViewById(androidx.loader.R.id.tag_transition_group)).setVisibility(View.GONE);
		final EditText text = (EditText) view.findViewById(R.id.et_input);
		text.setLines(1);
		text.setSingleLine();
		text.setGravity(Gravity.CENTER_VERTICAL);
		
		// Folders get a suggestion with no base name, notes with a path get one derived from the
		// sanitized path, and notes without a path get an empty hint.
		if (isFolder) {
			text.setHint(NoteStorage.storeForPath(this.prefix).suggestName(context, null));
		} else if (path != null) {
			text.setHint(NoteStorage.storeForPath(this.prefix).suggestName(context, FileUtils.sanitizeName(path)));
		} else text.setHint("");
		
		final View titleView = ViewInflater.inflate(context, R.layout.dialog_blur_button);
		((TextView)titleView.findViewById(R.id.title)).setText(isFolder ? R.string.sug_create_new_folder : R.string.sug_create_new_note);
		final Button button = (Button)titleView.findViewById(R.id.blur_button);
		button.setText(NoteStorage.folderDisplayName(context, this.prefix)+" /");
		titleView.findViewById(R.id.blur_button)
				.setOnClickListener(new PathPickerListener(this, context, button, isFolder, text, path));
		this.dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).setCustomTitle(titleView)
				.setNegativeButton(android.R.string.cancel, new ClearTextCancelListener(this, text))
				.setPositiveButton(android.R.string.ok,
						new RenameConfirmListener2(this, text, isFolder, context, path, callBack)).create();
		// Keeps the soft keyboard showing as the dialog opens, so the name can be typed at once.
		this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public final void show() {
		this.dialog.show();
	}
}
