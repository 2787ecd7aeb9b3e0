/*
 * Listens to the text popup's opacity bar: each drag by the user combines the popup's savedAlpha
 * with the slider position into alphaValue, then redraws the preview label for the selected slot.
 */
package com.selrara.fiinote.colorpicker;

import android.widget.SeekBar;
import android.widget.TextView;

final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ColorPickerPopup owner;
	final TextView valueLabel;

	AlphaSeekListener(ColorPickerPopup owner, TextView previewArea) {
		this.owner = owner;
		this.valueLabel = previewArea;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar _sb) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar _sb) {
	}

	@Override
	public final void onProgressChanged(SeekBar _sb, int progress, boolean	fromUser) {
		// Calls to setProgress from code report fromUser as false, so seeding the bar does not
		// overwrite alphaValue.
		if (!fromUser) return;
		owner.alphaValue = ColorPicker.blend(owner.savedAlpha, progress);
		valueLabel.setText(owner.buildLabel(owner.alphaValue, owner.selectedSlot));
	}
}
