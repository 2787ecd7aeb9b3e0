package com.selrara.fiinote.editor;

import android.view.ContextMenu;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.editor.core.ActionCallback;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.NoteSpanHandler;
import com.wallet.univer.R;

/**
 * The menu of the attachment tapped on the page: anchorView is the view it opened at and
 * selectedItem the attachment it acts on (both set by FiiNote.showImageMenu). A picture is viewed
 * in the picture viewer (whose own menu edits and saves it); a video plays over the page and any
 * other attachment opens in another app. An attachment or drawing in the text (selectedSpan) opens
 * or is copied, and a file is exported to the folder the file dialog picks (its request 70 saves the
 * copy of FiiNote.detailText).
 */
public final class AttachmentBar {
	static final int ITEM_VIEW = 40;
	static final int ITEM_OPEN = 41;
	static final int ITEM_SPAN_OPEN = 42;
	static final int ITEM_SPAN_COPY = 43;
	static final int ITEM_SPAN_EXPORT = 44;

	public final FiiNote note;
	public View anchorView;
	public MediaElement selectedItem;
	public NoteSpanHandler selectedSpan;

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

	final void createSpanMenu(ContextMenu menu, NoteSpanHandler span) {
		selectedSpan = span;
		menu.add(0, ITEM_SPAN_OPEN, 0, R.string.open_label);
		menu.add(0, ITEM_SPAN_COPY, 0, android.R.string.copy);
		if (span instanceof AttachmentSpan2 && ((AttachmentSpan2) span).type == 4)
			menu.add(0, ITEM_SPAN_EXPORT, 0, R.string.export);
	}

	final boolean onItemSelected(int id) {
		switch (id) {
		case ITEM_SPAN_OPEN:
			selectedSpan.applyNote(note, (FiiSpannableStringBuilder) note.editor.getText());
			return true;
		case ITEM_SPAN_COPY:
			selectedSpan.applyNoteFlag(note, (FiiSpannableStringBuilder) note.editor.getText(), false);
			return true;
		case ITEM_SPAN_EXPORT:
			note.detailText = selectedSpan;
			EditorIntentHandler.startPickerWithType(note, 70, null, false, NoteStorage.storagePaths(), AppSettings.getInstance(note).lastDirectory);
			return true;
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
