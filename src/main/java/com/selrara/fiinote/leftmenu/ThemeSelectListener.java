/*
 * Switches the widget configuration from image to color mode by unchecking the image radio and
 * checking the color radio, then restores the main panel against the anchor view.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.widget.WidgetConfigure;

final class ThemeSelectListener implements View.OnClickListener
{
	final WidgetPanel p;
	final WidgetConfigure configure;
	final View anchorView;

	ThemeSelectListener(WidgetPanel p, WidgetConfigure configure, View anchorView)
	{
		this.p = p;
		this.configure = configure;
		this.anchorView = anchorView;
	}

	@Override
	public final void onClick(View v)
	{
		configure.imageRadio.setChecked(false);
		configure.colorRadio.setChecked(true);
		configure.restoreMainPanel(anchorView);
	}
}
