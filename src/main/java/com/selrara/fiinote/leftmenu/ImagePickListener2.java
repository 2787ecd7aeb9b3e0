/*
 * Opens a picker from the widget configuration screen through
 * EditorIntentHandler.startPickerWithType, passing 36, a jpg/png/gif/bmp filter and true, with the
 * last two arguments null.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.widget.WidgetConfigure;

final class ImagePickListener2 implements View.OnClickListener
{
	final WidgetPanel p;
	final WidgetConfigure configure;

	ImagePickListener2(WidgetPanel p, WidgetConfigure configure)
	{
		this.p = p;
		this.configure = configure;
	}

	public final void onClick(View v)
	{
		EditorIntentHandler.startPickerWithType(configure, 36, "*.jpg;*.png;*.gif;*.bmp", true, null, null);
	}
}
