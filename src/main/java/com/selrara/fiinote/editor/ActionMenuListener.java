/*
 * Handles a pick from a menu whose entries are passed in as names. The last entry opens an action
 * panel, entry 1 hands off to the browser screen, entry 0 navigates, and any other entry changes
 * the note's display mode and saves. The mode given at construction decides which display mode is
 * applied.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.leftmenu.ActionPanel;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.transfer.AdHelper;

import java.net.URLEncoder;

final class ActionMenuListener implements MenuItemListener {

	final FiiNote note;

	final String[] names;

	final int mode;

	ActionMenuListener(FiiNote note, String[] names, int mode) {
		this.note = note;
		this.names = names;
		this.mode = mode;
	}

	@Override
	public final void onDismiss() {
	}

	@Override
	public final boolean onItemSelected(int index) {
		// The last index is tested first, so with only two names the entry at index 1 opens the
		// panel and never reaches the browser branch below.
		if (index == names.length - 1) {
			note.editor.setSelection(0);
			View tbv = note.dataCache.showPanel(R.layout.action_panel, true, true, note.dataCache.scrollListener);
			new ActionPanel(note, tbv, 4, null, 0, 0, null);
			return true;
		} else if (index == 1) {
			// Before leaving, any clipboard path candidate is stored, and an intent that reopens
			// this activity with RUN_SELF is pushed for later.
			String path = ImportDialog.getClipboardCandidate(note, true);
			if (path != null) {
				AppSettings.setPickedPath(path);
			}
			Intent intent = new Intent(note, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			NavHelper.push(intent, 1, 2);
			note.onDismissed();
			String query;
			try {
				query = URLEncoder.encode("n9", "UTF-8");
			} catch (Exception e) {
				// If encoding throws, the plain unencoded string is used as the query.
				query = "n9";
			}
			Intent browserIntent = new Intent(note, BrowserActivity.class);
			browserIntent.setData(Uri.parse("fiinote_find://" + query));
			note.startActivity(browserIntent);
			note.finish();
		} else if (index == 0) {
			note.navigate(true, false);
		} else {
			// With mode 1 the chosen index becomes the display mode, so index 3 applies mode 3.
			// With any other mode, mode 1 is applied whatever was picked.
			NoteDocument.applyDisplayMode(note, mode == 1 ? index : 1);
			AppSettings.currentNote.saveNote(note, false, true, true);
			if (AdHelper.instance != null) {
				AdHelper.refresh();
			}
		}
		return true;
	}
}
