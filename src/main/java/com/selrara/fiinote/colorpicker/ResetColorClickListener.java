/*
 * Click handler for the pen popup's opacity label: it dismisses the popup, which fires that
 * window's dismiss listener, then asks the FiiNote host's dataCache to show a color picker with 3,
 * black and 255.
 */
package com.selrara.fiinote.colorpicker;

import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.editor.FiiNote;

final class ResetColorClickListener implements View.OnClickListener {
	final ColorPickerPopup owner;
	final PopupWindow window;

	ResetColorClickListener(ColorPickerPopup owner, PopupWindow window) {
		this.owner = owner;
		this.window = window;
	}

	@Override
	public final void onClick(View _v) {
		window.dismiss();
		((FiiNote)owner.context).dataCache.showColorPicker(3, Color.BLACK, 255);
	}
}
