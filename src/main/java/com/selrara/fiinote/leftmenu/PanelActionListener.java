/*
 * Starts a picker from the widget configuration screen through
 * EditorIntentHandler.startPickerWithOptions, passing the configure activity with 34, true and
 * false.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.widget.WidgetConfigure;

final class PanelActionListener implements View.OnClickListener
{
	final WidgetPanel p;
	final WidgetConfigure configure;

	PanelActionListener(WidgetPanel p, WidgetConfigure configure)
	{
		this.p = p;
		this.configure = configure;
	}

	@Override
	public final void onClick(View v)
	{
		EditorIntentHandler.startPickerWithOptions(configure, 34, true, false);
	}
}
