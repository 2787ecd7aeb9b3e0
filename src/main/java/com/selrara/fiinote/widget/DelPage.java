/*
 * Activity opened from a home-screen widget through a `fiinote_widget` URI whose host and path
 * carry a target and a widget id. It drops out when either is missing, hands over to the main
 * `FiiNote` screen when storage initialisation fails, and otherwise loads the widget's settings
 * and connects the two buttons to listeners. `deleteAndFindNext` deletes a page and chooses which
 * page to show next.
 */
package com.selrara.fiinote.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public class DelPage extends Activity {

	/**
	 * A value of 0 means no widget id was supplied, and `onCreate` then finishes.
	 */
	int widgetId = 0;
	WidgetSettings config;
	String host;

	// Deletes the page and returns the id of the page to show next, or null if deleting failed
	static String deleteAndFindNext(DelPage page, NoteEntry file, String path, boolean force) {
		NoteFolder index = NoteStorage.storeForPath(path);
		String folderId = NoteStorage.stripFolder(path);
		// The following page is looked up before `deletePage` runs.
		NoteEntry next = index.findNext(folderId, file.fileName, false);
		String result;
		if (NoteStorage.deletePage(page, file.folder, file.fileName, force)) {
			// Fallback order: the next page in the folder, then `findByName` on the folder id,
			// then the current folder from settings in the root store (skipped when `path` is
			// special), and finally a new note.
			if (next == null) {
				next = index.findByName(folderId);
				if (next == null) {
					NoteFolder root = NoteStorage.getNotesStore();
					String current = NoteStorage.stripFolder(AppSettings.getInstance(page).getCurrentFolder());
					if (!NoteStorage.isSpecialFolder(path)) {
						next = root.findByName(current);
					}
					if (next == null) {
						// A special current folder makes the new note go to "##all" instead.
						next = root.createNote(page, NoteStorage.isSpecialFolder(current) ? "##all" : current, null, 0);
					}
				}
			}
			result = next.fileName;
		} else {
			// A failed delete returns null.
			result = null;
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		StoragePaths.initDirs(this);
		
		final LayoutInflater fxinflater = LayoutInflater.from(this);
		View mainView = fxinflater.inflate(R.layout.del_page, null);
		setContentView(mainView);
		
		setTitle(R.string.delete_page_title);

		Intent intent = getIntent();
		
		if ("fiinote_widget".equals(intent.getScheme())) {
			Uri uri = intent.getData();
			if (uri != null) {
				host = uri.getHost();
				// The path is parsed after its leading slash, with 0 as the default, so "/17"
				// gives 17.
				widgetId = FileUtils.parseInt(uri.getPath().substring(1), 0);
			}
		}
		if(host == null || widgetId == 0) {
			finish();
			return;
		}

		// A nonzero result from `initStorage` relaunches `FiiNote` with `RUN_SELF` set and closes
		// this screen.
		if (NoteStorage.initStorage(this,false)!=0) {
			Intent e = new Intent(this, FiiNote.class);
			e.putExtra("RUN_SELF", true);
			e.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(e);
			finish();
		} else {
		
			config = WidgetConfigure.loadSettings(this, widgetId);
			// A loaded settings type of -1 closes the activity without wiring any buttons.
			if(config.type == -1) {
				finish();
			} else {
				Button delButton = (Button)findViewById(R.id.choose_del_page_choose_btn_index);
				delButton.setOnClickListener(new DelPageClickListener(this));
				delButton = (Button)findViewById(R.id.search_button);
				delButton.setOnClickListener(new SearchClickListener(this));
			}
		}
	}
}
