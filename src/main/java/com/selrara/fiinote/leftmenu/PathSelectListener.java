/*
 * Stores its fixed path string as the widget's background image name, then applies the
 * configuration; the name must be set before the apply call.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class PathSelectListener implements View.OnClickListener
{
	final WidgetPanel p;
	private String path;

	public PathSelectListener(WidgetPanel p, String path)
	{
		this.p = p;
		this.path = path;
	}

	@Override
	public final void onClick(View v)
	{
		p.configure.bgImageName = path;
		p.configure.applySettings();
	}
}
