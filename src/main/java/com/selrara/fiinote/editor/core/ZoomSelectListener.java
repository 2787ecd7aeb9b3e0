package com.selrara.fiinote.editor.core;

import android.content.Context;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;

/**
 * The zoom list of the bottom toolbar. An item with a size zooms the page to that percentage from
 * the top left of the view; the last item, custom zoom, brings up the zoom prompt so the page can
 * be pinched to any zoom and then kept or reset.
 */
final class ZoomSelectListener implements MenuItemListener {
	final EditorToolbarOverlay owner;
	final CharSequence[] items;
	final int[] sizes;

	ZoomSelectListener(EditorToolbarOverlay owner, CharSequence[] items, int[] sizes) {
		this.owner = owner;
		this.items = items;
		this.sizes = sizes;
	}

	@Override
	public final boolean onItemSelected(int index) {
		Editor editor = owner.editor;
		if (index == items.length - 1) {
			editor.host.setPromptVisible(true);
			ZoomResetAction reset = new ZoomResetAction(editor);
			((FiiNote) editor.host).messageBar.show(AppSettings.currentNote.scaleToPixels(editor.host.getContentWidth()) + "%",
					((Context) editor.host).getString(2131296844), reset,
					((Context) editor.host).getString(2131296910), new ZoomKeepAction(editor), reset,
					true, true, true, 0, true, true);
		} else if (index < items.length) { // past the items: the icon of the current zoom
			float zoom = sizes[index] / 100.0F;
			if (zoom != editor.zoom) {
				editor.scrollForZoom(zoom, 0, 0);
				editor.zoom = zoom;
				editor.host.onZoomChanged();
				editor.invalidate();
			}
		}
		return true;
	}

	@Override
	public final void onDismiss() {
	}
}
