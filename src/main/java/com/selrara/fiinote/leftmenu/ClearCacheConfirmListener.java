/*
 * Runs when the user confirms the clear-cache dialog. For every key in the template map, it
 * deletes that template's data directory and its ".tpl" file under the template directory. It then
 * empties the map and reloads the document settings.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ClearCacheConfirmListener implements DialogInterface.OnClickListener
{
	final ClearCacheListener owner;

	ClearCacheConfirmListener(ClearCacheListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		TemplateStore store = TemplateStore.getInstance();
		// Deleting the files and clearing the map both happen while holding TemplateStore.lock, so
		// code that synchronises on the same lock never sees the map half cleared.
		synchronized (TemplateStore.lock)
		{
			for (String path:store.templates.keySet())
			{
				File typeData = new File(StoragePaths.getTemplateDir() + path);
				FileUtils.deleteRecursive(typeData);
				
				new File(StoragePaths.getTemplateDir() + path + ".tpl").delete();
			}
			
			store.templates.clear();
		}
		// When applyDocSettings returns false, the spinner is rebuilt here so that it stops
		// listing the deleted templates.
		if (!NoteDocument.applyDocSettings(this.owner.activity, null, true))
			this.owner.owner.populateSpinner();
	}
}
