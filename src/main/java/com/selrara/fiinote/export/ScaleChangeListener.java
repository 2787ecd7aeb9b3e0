/*
 * Reacts to the scale radio group. colorSpinner is disabled while the fit button is checked, and a
 * preview rebuild starts unless one is already pending.
 */
package com.selrara.fiinote.export;

import com.wallet.univer.R;
import android.widget.RadioGroup;

import com.selrara.fiinote.dialog.TaskProgressDialog;

final class ScaleChangeListener implements RadioGroup.OnCheckedChangeListener
{
	final PdfExportDialog owner;

	ScaleChangeListener(final PdfExportDialog owner)
	{
		this.owner=owner;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Reads fitRadio instead of checkedId, so the result follows the fit button's own state.
		owner.colorSpinner.setEnabled(!owner.fitRadio.isChecked());
		if(!owner.dialogShown)
		{
			owner.dialogShown=true;
			new TaskProgressDialog<>(owner.context,R.string.please_wait_label,-1,
					new SettingsApplyTask(owner,owner.listener, owner.context)).show();
		}
	}
	
}
