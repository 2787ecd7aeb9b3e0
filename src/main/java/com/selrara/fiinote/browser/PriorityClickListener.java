/*
 * Sets the priority of each selected note when a priority button is clicked in selection mode,
 * also stamping its created time and passing it to FavNotifier, then saves the affected stores and
 * leaves selection mode.
 */
package com.selrara.fiinote.browser;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.util.FileUtils;

final class PriorityClickListener implements View.OnClickListener
{
	final BrowserActivity activity;
	final int[] viewIds;
	PriorityClickListener(BrowserActivity activity,int[] viewIds)
	{
		this.activity=activity;
		this.viewIds=viewIds;
	}
	@Override
	public final void onClick(View v) {
		if(!activity.selectionMode)
			return;
		// Positions are shifted down by one: the first id in viewIds gives -1, which becomes the
		// no-priority slot; e.g. with three levels, the second id gives index 0 and priority 1,
		// and the first gives index 3 and priority 0.
		int index=FileUtils.indexOf(viewIds, v.getId())-1;
		if(index==-1)
			index=AppSettings.priorityLevels.length;
	    if(index>=0&&index<=AppSettings.priorityLevels.length)
	    {
	    	final String[] paths=activity.adapter.getSelectedPaths();
	    	boolean updated=false;
	    	if(paths.length>0)
	    	{
	    	// Entry edits and store saves run together under NoteStorage.lock.
	    	synchronized(NoteStorage.lock)
	    	{
				for(String path:paths)
				{
					NoteEntry old=activity.filterType==-1?NoteStorage.storeForPath(activity.folderPath).getNote(path):NoteStorage.findNote(path, null, false);
					if(old!=null)
					{
				        old.priority=index==AppSettings.priorityLevels.length?0:index+1;
						updated=true;
						old.created=System.currentTimeMillis();
						FavNotifier.showFavorite(activity, old);
					}
				}
				// With a filter active, notes may come from either store, so both the notes and
				// archive stores are saved.
				if(activity.filterType==-1)
					NoteStorage.storeForPath(activity.folderPath).save(activity);
				else
				{
					NoteStorage.getNotesStore().save(activity);
					NoteStorage.getArchiveStore().save(activity);
				}
	    	}
	    	}
	        // Selection mode is left even when no entry was found.
	        activity.exitSelectionMode();
	        if(updated)
	        {
	        	activity.listView.invalidateViews();
	        }
	    }
	}
}
