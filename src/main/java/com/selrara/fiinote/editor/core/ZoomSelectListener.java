package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.dialog.ZoomInputDialog;
import com.selrara.fiinote.editor.FiiNote;

/**
 * The zoom list of the bottom toolbar. An item with a size zooms the page to that percentage from
 * the top left of the view; the last item, custom zoom, asks for a percentage to type
 * (ZoomInputDialog), which can also be kept as the default zoom.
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
			new ZoomInputDialog((FiiNote) editor.host).show();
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
