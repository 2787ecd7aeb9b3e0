/*
 * Maps a position in a menu whose first entries are the given folder names and whose last four are
 * fixed actions. A folder position defers a move confirmation for that folder. The four fixed
 * positions that follow open the notes selection, open the archive selection, show the folder
 * chooser and move the note to the trash. Every one of these except the chooser runs through
 * FileUtils.runDeferred.
 */
package com.selrara.fiinote.editor.topmenu;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.util.FileUtils;

final class DynamicMenuCallback implements MenuItemListener {
	final TopMenuController owner;
	final String[] items;
	
	@Override
	public void onDismiss() {}
	
	DynamicMenuCallback(TopMenuController controller, String[] menuItems) {
		owner = controller;
		items = menuItems;
	}
	
	@Override
	public boolean onItemSelected(int pos) {
		int offset = 0;
		if(items != null && items.length > 0) {
			int i = offset;
			String[] m = items;
			int length = m.length;
			for(int k = 0; k < length; k++){
				String folder = m[k];
				
				if(pos == i) {
					FileUtils.runDeferred(owner.editor, new ShowConfirmRunnable(this, folder), true);
					
					return true;
				}
				i++;
			}
			
			// Example: with folders {a, b} the offset becomes 2, so position 2 opens notes and 5
			// moves to trash; null or empty items keep it at 0, and positions past offset + 3 do
			// nothing but still return true.
			offset = i;
		}
		
		if(pos == offset)
			FileUtils.runDeferred(owner.editor, new OpenNotesRunnable(this), true);
		else if(pos == offset + 1)
			FileUtils.runDeferred(owner.editor, new OpenArchiveRunnable(this), true);
		else if(pos == offset + 2)
			owner.editor.showFolderChooser(false);
		else if(pos == offset + 3) {
			FileUtils.runDeferred(owner.editor, new RemoveNoteRunnable(this), true);
		}
		
		return true;
	}
}
