/*
 * Receives the widget broadcasts: a delete clears the widget's stored settings, a plain update
 * re-renders every given widget, and an update carrying a custom-scheme URI runs one button action
 * on a single widget before re-rendering it. A button action runs only after storage initializes
 * with code 0; otherwise, or if the action throws, the intent goes to the base AppWidgetProvider
 * handling.
 */
package com.selrara.fiinote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for(int appWidgetId : appWidgetIds) {
			WidgetConfigure.removeSettings(context, appWidgetId);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		StoragePaths.initDirs(context);
		String action = intent.getAction();
		if(AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int appWidgetId = intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// With a valid id it returns here, so the base class does not handle the delete again.
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				onDeleted(context, new int[] {appWidgetId});
				return;
			}
		}
		if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			if("fiinote_widget".equals(intent.getScheme())
					&& NoteStorage.initStorage(context,false) == 0) 
			{
				Uri uri = intent.getData();
				if(uri != null) {
					try
					{
						AppSettings.load(context);
						String host = uri.getHost();
						// The URI host is the note key and the path holds widget id and action
						// code split on '_', e.g. path /12_7 gives ss[1] 7 and, after substring(1)
						// drops the first character of ss[0], widget 12.
						String[] ss = FileUtils.split(uri.getPath(), '_');
						int action1 = Integer.parseInt(ss[1]);
						NoteFolder store = NoteStorage.storeForPath(AppSettings.currentFolder);
						NoteEntry note = NoteStorage.findNote(host, store);
						String path = NoteStorage.folderOf(note);
						path = NoteStorage.stripFolder(path);
						NoteFolder store1 = NoteStorage.storeForPath(note.folder);
						String fileName = note.fileName;
						int appWidgetId = Integer.parseInt(ss[0].substring(1));
						// Code 5 pins the current note to this widget, 6 clears the pin and
						// renders with no file name, 7 and 8 step to the next or previous note in
						// its folder and make it current; any other code re-renders the current
						// note.
						if (action1 == 5)
						{
							WidgetConfigure.saveNote(context,appWidgetId,fileName);
						}else 
						if (action1 == 6)
						{
							WidgetConfigure.saveNote(context,appWidgetId,"");
							fileName = null;
						}else 
						if (action1 == 7)
						{
							note = store1.findNext(path, note.fileName, false);
							if (note == null)
								return;
							fileName=note.fileName;
							AppSettings.setCurrentNote(note.fileName);
						}else 
						if (action1 == 8)
						{
							note = store1.findPrevious(path, note.fileName, false);
							if (note == null)
								return;
							fileName=note.fileName;
							AppSettings.setCurrentNote(note.fileName);
						}
						WidgetRenderer.updateWidgets(context, new int[] { appWidgetId }, false, fileName);
						return;
					}catch(Exception e) {}
				}
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if(appWidgetIds != null) {
			WidgetRenderer.updateWidgets(context, appWidgetIds, true, null);
		}
	}
	
}
