/*
 * Click handler for the left panel's hint text: a tap hides the hint and makes the view with id
 * enable_hint visible.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.wallet.univer.R;

final class HintDismissListener implements View.OnClickListener
{
	final LeftMenuPanel4 panel;
	final TextView hintText;
	final FiiNote activity;
	HintDismissListener(LeftMenuPanel4 panel, TextView hintText, FiiNote activity) {
		this.panel = panel;
		this.hintText = hintText;
		this.activity = activity;
	}
	@Override
	public final void onClick(View arg0)
	{
		hintText.setVisibility(View.GONE);
		activity.findViewById(R.id.enable_hint).setVisibility(View.VISIBLE);
	}
}
