/*
 * Expands a shortened label to its full text when tapped; LeftMenu uses it for the
 * supported-file-types line, which starts out showing only its first line.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

final class ExpandTextListener implements View.OnClickListener
{
	final LeftMenu owner;
	final TextView textView;
	final String text;

	ExpandTextListener(LeftMenu owner, TextView textView, String text)
	{
		this.owner = owner;
		this.textView = textView;
		this.text = text;
	}
	
	@Override
	public final void onClick(View v)
	{
		this.textView.setText(this.text);
	}
}
