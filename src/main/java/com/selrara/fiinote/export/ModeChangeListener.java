/*
 * Reacts to the mode radio group. The fit and wrap checkboxes are enabled only while the info
 * button is selected, and a preview rebuild starts unless one is already pending.
 */
package com.selrara.fiinote.export;

import android.widget.RadioGroup;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.wallet.univer.R;

final class ModeChangeListener implements RadioGroup.OnCheckedChangeListener
{
	final PdfExportDialog owner;

	ModeChangeListener(final PdfExportDialog owner)
	{
		this.owner=owner;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		owner.fitCheck.setEnabled(checkedId==R.id.info);
		owner.wrapCheck.setEnabled(checkedId==R.id.info);
		// dialogShown works as a busy flag; while it is true, further changes start no new task.
		if(!owner.dialogShown)
		{
			owner.dialogShown=true;
			new TaskProgressDialog<>(owner.context,R.string.please_wait_label,-1,
					new SettingsApplyTask(owner,owner.listener, owner.context)).show();
		}
	}
	
}
