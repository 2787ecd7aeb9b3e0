/*
 * Accepts drag-and-drop onto a view and pastes dropped clip data into the note's section items. It
 * returns true for every drag action it lists, so the view keeps getting the later events; any
 * other action returns false.
 */
package com.selrara.fiinote.editor;

import android.view.DragEvent;
import android.view.View;

final class DragListener implements android.view.View.OnDragListener {

	final FiiNote note;

	DragListener(FiiNote note) {
		this.note = note;
	}

	@Override
	public final boolean onDrag(View view, DragEvent event) {
		switch (event.getAction()) {
		case DragEvent.ACTION_DRAG_STARTED:
		case DragEvent.ACTION_DRAG_ENTERED:
		case DragEvent.ACTION_DRAG_LOCATION:
		case DragEvent.ACTION_DRAG_EXITED:
			return true;
		case DragEvent.ACTION_DROP:
			note.sectionItems.pasteFromClip(event.getClipData(), event.getClipDescription());
			view.invalidate();
			return true;
		case DragEvent.ACTION_DRAG_ENDED:
			view.invalidate();
			return true;
		}
		return false;
	}
}
