/*
 * Drives the height slider that WidgetConfigure attaches it to: during a user drag the label shows
 * heightFromProgress in pixels, and on release applySettings saves every option and redraws the
 * widget.
 */
package com.selrara.fiinote.widget;

import android.widget.SeekBar;

import com.wallet.univer.R;

final class WidthSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final WidgetConfigure configure;
	WidthSeekListener(WidgetConfigure configure)
	{
		this.configure=configure;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser) 
		{
			int h = configure.heightFromProgress(progress);
			configure.heightLabel.setText(configure.getString(R.string.app_height)
					 + ": " + h + "px");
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
