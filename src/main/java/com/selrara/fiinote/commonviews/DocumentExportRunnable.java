/*
 * Runs the first share-menu choice. In the note editor it opens the preview export dialog for the
 * open page, with size, background and orientation taken from saved settings. In the browser it
 * hands off to the selected-item share with mode 7.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.export.PreviewExporter;
import com.selrara.fiinote.editor.FiiNote;

final class DocumentExportRunnable implements Runnable
{
	final MenuItemSelectListener owner;

	DocumentExportRunnable(MenuItemSelectListener menuItemSelectListener)
	{
		owner = menuItemSelectListener;
	}

	public final void run()
	{
		if(owner.activity instanceof FiiNote)
		{
			// Nothing happens without an open note. The background flag is the inverse of
			// exportTransparent, and the orientation flag is true only when pageOrientation is 0.
			if(AppSettings.currentNote != null)
				new PreviewExporter().showExportDialog(owner.activity, NoteStorage.storeForPath(AppSettings.currentFolder), new String []{AppSettings.currentNote.pageName}, AppSettings.getInstance(owner.activity).exportWidth, AppSettings.getInstance(owner.activity).exportHeight, !AppSettings.getInstance(owner.activity).exportTransparent, AppSettings.getInstance(owner.activity).pageOrientation == 0, true);
		}
		else if(owner.activity instanceof BrowserActivity)
			((BrowserActivity)owner.activity).shareSelected(7);
	}
}
