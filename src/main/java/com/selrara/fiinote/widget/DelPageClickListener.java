/*
 * Handles a click on a DelPage: it finds the page's host note in the current folder and passes it,
 * its folder and whether that folder is the trash to DelPage.deleteAndFindNext. The returned path
 * becomes the current note, the widget's pinned note is cleared if it was this one, and that
 * single widget is re-rendered.
 */
package com.selrara.fiinote.widget;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.notes.NoteEntry;

final class DelPageClickListener implements View.OnClickListener
{
	final DelPage page;
	DelPageClickListener(DelPage p)
	{
		this.page = p;
	}
	@Override
	public final void onClick(View v)
	{
		AppSettings.load(this.page);
		NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
		NoteEntry note = NoteStorage.findNote(this.page.host, store);
		if (note == null)
		{
			this.page.finish();
			return;
		}
		String path = NoteStorage.folderOf(note);
		boolean trash = NoteStorage.isTrashFolder(path);
		path = DelPage.deleteAndFindNext(this.page, note, path, trash);
		// A null result, like a missing note above, closes the page without changing the current
		// note or redrawing the widget.
		if (path == null)
		{
			this.page.finish();
			return;
		} else
		{
			AppSettings.setCurrentNote(path);
		}
		AppSettings.needsRefresh = false;
		if (this.page.host.equals(this.page.config.note))
		{
			this.page.config.note="";
			WidgetConfigure.saveSettings(this.page, this.page.widgetId,this.page.config);
		}
		WidgetRenderer.updateWidgets(this.page, new int[] { this.page.widgetId }, false, null);
		this.page.finish();
	}
	
}
