/*
 * Prepares the widget configuration screen: it hides or shows some views and binds click listeners
 * that set a background path, open pickers or switch to color mode. Six views get their own
 * PathSelectListener with a fixed path string. The path listeners reach configure through this
 * object.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.widget.WidgetConfigure;
import com.wallet.univer.R;

public final class WidgetPanel
{
	final WidgetConfigure configure;
	private final View			anchor;

	public WidgetPanel(WidgetConfigure configure, View anchor)
	{
		this.configure = configure;
		this.anchor = anchor;
		configure.findViewById(R.id.gone).setVisibility(View.GONE);
		configure.findViewById(R.id.overflow).setVisibility(View.GONE);
		configure.findViewById(R.id.new_admob).setVisibility(View.VISIBLE);

		configure.findViewById(R.id.edit_query).setOnClickListener(new PathSelectListener(this, "/1"));
		configure.findViewById(R.id.disableHome).setOnClickListener(new PathSelectListener(this, "/2"));
		configure.findViewById(R.id.decor_content_parent).setOnClickListener(new PathSelectListener(this, "/7"));
		configure.findViewById(R.id.dimensions).setOnClickListener(new PathSelectListener(this, "/a"));
		// These two path views are also forced visible, unlike the four above.
		configure.findViewById(androidx.core.R.id.forever).setOnClickListener(new PathSelectListener(this, "/8"));
		configure.findViewById(androidx.core.R.id.forever).setVisibility(View.VISIBLE);
		configure.findViewById(R.id.fill_vertical).setOnClickListener(new PathSelectListener(this, "/9"));
		configure.findViewById(R.id.fill_vertical).setVisibility(View.VISIBLE);
		configure.findViewById(R.id.widget_panel_action).setOnClickListener(new PanelActionListener(this, configure));
		configure.findViewById(R.id.search_bar).setVisibility(View.GONE);
		configure.findViewById(R.id.file).setOnClickListener(new ImagePickListener2(this, configure));
		// anchor is handed to the theme listener, which uses it to restore the main panel.
		configure.findViewById(R.id.theme).setOnClickListener(new ThemeSelectListener(this, configure, anchor));
	}
}
