package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.canvas.element.MediaElement;

/**
 * The menu of the attachment tapped on the page: anchorView is the view it opened at and
 * selectedItem the attachment it acts on (both set by FiiNote.showImageMenu).
 */
public final class AttachmentBar {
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
}
