/*
 * Builds the two dialogs of the legacy import flow: a chooser that lists every storage path as a
 * target folder, and a yes/no confirmation that starts the import.
 */
package com.selrara.fiinote.h.c.legacyimport;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.commonviews.ItemAdapter;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

public final class NoteDialogs {

	public static void showNoteChooser(Context act, String path) {
		String[] paths = NoteStorage.listPaths(null, false, null);
		// names holds display labels parallel to paths, so the index clicked in the list also
		// picks the raw path handed to ChooserClickListener.
		String[] names = new String[paths.length];
		for (int i = 0; i < paths.length; i++) {
			String note = NoteStorage.stripFolder(paths[i]);
			// "$$$$" marks the entry that creates a new folder
			if (note.equals("$$$$"))
				names[i] = act.getString(R.string.new_folder_label) + "...";
			else
				names[i] = NoteStorage.folderDisplayName(act, paths[i]);
		}
		View caption = ViewInflater.inflate4(act, R.layout.dialog_title);
		TextView title = (TextView) caption.findViewById(R.id.title_text);
		// The title reads "[<last segment of the archive path>]" followed by the move-to label,
		// and the title button in the layout is hidden.
		title.setText("[" + FileUtils.lastSegment(path) + "]"
				+ act.getString(R.string.move_to));
		title.setSelected(false);
		title.setSelected(true);

		AlertDialog dlg = new AlertDialog.Builder(act)
				.setCustomTitle(caption)
				.setAdapter(new ItemAdapter(act, names, paths, true),
						new ChooserClickListener(paths, act, path))
				.setCancelable(true).create();
		caption.findViewById(R.id.title_button).setVisibility(View.GONE);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	public static void confirmImport(final Context act, String path,
			NoteFolder store, String name) {
		DialogUtils.showChoiceDialog(
				act,
				R.string.notice_title,
				act.getString(R.string.legacy_import_confirm)
						.replace("%1", FileUtils.lastSegment(path))
						.replace(
								"%2",
								"fiinote/"
										+ NoteStorage.specialFolderLabel(act, store.getPrefix())
										+ "/"
										+ NoteStorage.displayName(act,
												name)), R.string.button_yes,
				new ImportConfirmListener(act, path, store, name));
	}

}
