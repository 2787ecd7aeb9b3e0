package com.selrara.fiinote.editor;

import android.view.ContextMenu;
import android.view.View;

import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.editor.core.ActionCallback;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * The menu of the attachment tapped on the page: anchorView is the view it opened at and
 * selectedItem the attachment it acts on (both set by FiiNote.showImageMenu). A picture is viewed
 * in the picture viewer (whose own menu edits and saves it); a video plays over the page and any
 * other attachment opens in another app.
 */
public final class AttachmentBar {
	static final int ITEM_VIEW = 40;
	static final int ITEM_OPEN = 41;

	public final FiiNote note;
	public View anchorView;
	public MediaElement selectedItem;

	public AttachmentBar(FiiNote note) {
		this.note = note;
	}

	/**
	 * Closes the menu; which is the item that closed it.
	 */
	public final void close(int which) {
		note.closeContextMenu();
	}

	final void createMenu(ContextMenu menu) {
		if (selectedItem.pathWidth != 0 && selectedItem.pathHeight != 0)
			menu.add(0, ITEM_VIEW, 0, R.string.view_label);
		menu.add(0, ITEM_OPEN, 0, R.string.open_label);
	}

	final boolean onItemSelected(int id) {
		switch (id) {
		case ITEM_VIEW:
			new ActionCallback(this, selectedItem).execute();
			return true;
		case ITEM_OPEN:
			new OpenAttachmentClickListener(note, selectedItem.resolveFile(AppSettings.currentNote), selectedItem,
					MediaElement.extractName(selectedItem.path2), note.pageIndex).onClick(anchorView);
			return true;
		default:
			return false;
		}
	}
}
