/*
 * Recomputes list marker numbering off the UI thread, then calls updateSpan across the whole
 * visible text. Each ListMarkerSpan's groupCount becomes its page's index in the group named by
 * its symbol within the current folder, plus one.
 */
package com.selrara.fiinote.storage;

import android.os.AsyncTask;

import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.ListMarkerSpan;

import java.util.Iterator;

final class SpanUpdateTask extends AsyncTask {
	final NoteDocument owner;
	SpanUpdateTask(NoteDocument _owner)
	{
		owner = _owner;
	}
	private Boolean computeSpans() {
		boolean success = false;
		// Without a current folder, markers or visible text, nothing is computed and false is
		// returned, so onPostExecute does nothing.
		if(AppSettings.currentFolder != null && !owner.markers.isEmpty() && owner.visibleText!=null)
		{
			try
			{
				NoteFolder s = NoteStorage.storeForPath(AppSettings.currentFolder);
				// Iterates under a lock on markers; cancellation and any Throwable both yield
				// false.
				synchronized (owner.markers) {
					Iterator<ListMarkerSpan> iterator = owner.markers.iterator();
					while (iterator.hasNext()) {
						if (isCancelled())
							return false;
						ListMarkerSpan span = iterator.next();
						String groupName = span.symbol;
						// Example: an index of 0 gives 1, and -1 gives 0.
						span.groupCount = s.indexOf(groupName, owner.pageName) + 1;
					}
				}
				success = true;
			}
			catch(Throwable t)
			{
			}
		}
		return success;
	}
	@Override
	protected final Object doInBackground(Object[] params) {
		return computeSpans();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean writeResult = (Boolean)result;
		if (!isCancelled() && writeResult) {
			if(owner.visibleText!=null)
			{
				BoldStyleSpan span = new BoldStyleSpan();
				try
				{
					owner.visibleText.updateSpan(span, 0, owner.visibleText.length());
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
