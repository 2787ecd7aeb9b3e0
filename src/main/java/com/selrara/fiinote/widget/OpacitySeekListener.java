/*
 * Drives WidgetConfigure's scale slider: while the user drags, the label shows scaleFromProgress
 * in percent, and on release applySettings saves and redraws the widget.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.wallet.univer.R;

final class OpacitySeekListener implements SeekBar.OnSeekBarChangeListener
{
	final WidgetConfigure configure;
	OpacitySeekListener(WidgetConfigure configure)
	{
		this.configure=configure;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser)
		{
			int scalen = WidgetConfigure.scaleFromProgress(progress);
			// Only the label snaps 97 to 103 to 100; applySettings recomputes from the raw
			// progress, so progress 24 still stores 97, i.e. 0.97.
			if (scalen >= 97 && scalen <= 103)
				scalen = 100;
			configure.scaleLabel.setText(configure.getString(R.string.app_scale)
					 + ": " + scalen + "%");
		}
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		configure.applySettings();
	}
}
