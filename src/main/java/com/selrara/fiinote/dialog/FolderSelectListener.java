/*
 * Menu callbacks for a PathPickerListener's folder button. Index 0 sets the owning dialog's prefix
 * to "##notes/", and any other index sets "##archive/". The button label and the name hint then
 * follow the choice. Dismissing the menu deselects the button.
 */
package com.selrara.fiinote.dialog;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

final class FolderSelectListener implements MenuItemListener
{
	final PathPickerListener owner;
	
	FolderSelectListener(PathPickerListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onDismiss()
	{
		owner.button.setSelected(false);		
	}

	@Override
	public boolean onItemSelected(int index)
	{
		owner.owner.prefix = index == 0 ? "##notes/" : "##archive/";
		owner.button.setText(NoteStorage.folderDisplayName(owner.context, owner.owner.prefix)+" /");
		// When creating, the hint is a fresh suggested name. Otherwise the suggestion is based on
		// the normalized parent path, and with no parent path the hint is left unchanged.
		if(owner.creating)
			owner.editText.setHint(NoteStorage.getFolder(owner.owner.prefix).suggestName(owner.context, null));
		else if(owner.parentPath!=null)
			owner.editText.setHint(NoteStorage.getFolder(owner.owner.prefix).suggestName(owner.context, FileUtils.normalize(owner.parentPath)));				
		return true;
	}
}
