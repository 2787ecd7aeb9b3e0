/*
 * Drives the seek bar in the guide's font-size popup. Each position indexes GuideController's
 * shared label and percent tables. While dragging, the chosen size is previewed on the guide text;
 * on release, the label is also copied onto the size button.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class FontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	final Context context;
	final TextView label;
	final GuideController controller;

	FontSizeSeekBarListener(GuideController controller, TextView label, Context context)
	{
		this.controller = controller;
		this.label = label;
		this.context = context;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if(fromUser)
		{
			label.setSelected(false);
			label.setText(GuideController.SIZE_LABELS[progress]);
			controller.fontPercent = GuideController.SIZE_PERCENTS[progress];
			// Size is 16 scaled by density and the percent, then divided by scaledDensity so the
			// sp unit of setTextSize does not scale it again. For example, percent 120 gives 16 ×
			// density × 1.2 / scaledDensity.
			controller.textView.setTextSize(16 * AppSettings.density * controller.fontPercent / 100 / AppSettings.scaledDensity);
		}
	}
	
	public final void onStartTrackingTouch(SeekBar seekBar){}

	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		int pos = seekBar.getProgress();
		label.setText(GuideController.SIZE_LABELS[pos]);
		controller.fontPercent = GuideController.SIZE_PERCENTS[pos];
		controller.textView.setTextSize(16 * AppSettings.density * controller.fontPercent / 100 / AppSettings.scaledDensity);
		((Button)controller.sizeButton).setText(pos == 0 ? context.getString(R.string.font_size) : GuideController.SIZE_LABELS[pos]);
		// Turning selected off and then on again re-applies the selected state to the new text.
		label.setSelected(false);
		label.setSelected(true);
	}
	
}
