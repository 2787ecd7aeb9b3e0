/*
 * Applies the pending text replacements to the open note when the preview's OK button is pressed,
 * then merges the undo entries they produce into one group. Offsets in the list refer to the text
 * before any change, so each insert is moved by the length change of the ones before it. Once
 * applied, the undo chain is walked backwards from the current entry, and it is grouped only if it
 * holds the new entries and leads straight back to the entry that was current beforehand.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.PendingReplacement;
import com.selrara.fiinote.editor.history.CommandGroup;
import com.selrara.fiinote.util.CalcHistory;

import java.util.LinkedList;

final class ApplyReplaceListener implements DialogInterface.OnClickListener
{
    final FiiNote note;
    final LinkedList replacements;
    final ReplacePreviewDialog owner;
    ApplyReplaceListener(ReplacePreviewDialog o, FiiNote n, LinkedList r)
    {
        owner = o;
        note = n;
        replacements = r;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Nothing is applied when no note is open.
		if (AppSettings.currentNote == null)
			return;
		note.setUndoEnabled(false);
		int s = 0;
		int count = 0;
		// Remembered so the merge step can check that the new undo entries follow directly after
		// this one.
		CalcHistory before = (CalcHistory) note.undo.current;
		for (final PendingReplacement o : (LinkedList<PendingReplacement>) replacements)
		{
			if (o.text != null)
			{
					try 
					{
						note.undo.beginChange();
						note.editor.categoryController.insertAt(o.text, (o.start - s), (o.end - s));
						// Example: replacing 10..15 with "ab" shortens the text by 3, so a later
						// replacement listed at 20..22 is applied at 17..19. This only works if
						// the list is in ascending order.
						s += o.end - o.start - o.text.length();
						// Only replacements whose insert did not throw are counted, so count
						// matches the number of new undo entries.
						++count;
					}
					catch (Exception e)
					{
						
					}
			}
		}

		// merge the single replace actions into one undo group
		CalcHistory action = (CalcHistory) note.undo.current;
		if (action == null || action.type != 1)
			return;
		boolean allReplaced = true;
		// Starting from the newest entry, follows count-1 prev links and requires every entry
		// passed to have type 1, leaving action on the oldest new entry.
		for (int i = 1; i < count; ++i)
		{
			action = (CalcHistory)action.prev;
			if (action == null || action.type != 1)
			{
				allReplaced = false;
				break;
			}
		}
		if (allReplaced)
		{
			// The oldest new entry must link straight to the entry that was current before the
			// loop, so no earlier history ends up in the group.
			if (action.prev == before)
			{
				CommandGroup group = new CommandGroup(action);
				note.undo.stack.remove(action);
				int index = 1;
				// Follows next links from the oldest entry to add the remaining count-1 entries in
				// the order they were applied.
				while (index < count)
				{
					action = (CalcHistory)action.next;
					group.add(action);
					++index;
				}

				note.undo.current = group;
				note.undo.stack.push(group);
			}
		}
	}
}
