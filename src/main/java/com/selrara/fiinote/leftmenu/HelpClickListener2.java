/*
 * Handles taps on the emotion-folder label by showing a confirmation dialog that contains the
 * emotion help string.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;

final class HelpClickListener2 implements View.OnClickListener
{
	final LeftMenu owner;
	final FiiNote activity;

	HelpClickListener2(LeftMenu owner, FiiNote activity)
	{
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v)
	{
		DialogUtils.showConfirmDialog((Context) activity, R.string.emotion_help);
	}
}
