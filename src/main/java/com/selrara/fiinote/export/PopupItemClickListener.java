/*
 * Handles a tap on one item of the paper size popup. The tapped view's position in ids becomes the
 * paper size index saved through AppSettings, the dialog's page size is cleared, and a preview
 * rebuild starts unless one is pending.
 */
package com.selrara.fiinote.export;

import com.wallet.univer.R;
import android.view.View;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class PopupItemClickListener implements View.OnClickListener
{
	final ShowPopupListener parent;
	final int[]ids;
	PopupItemClickListener(final ShowPopupListener parent,final int []ids)
	{
		this.parent=parent;
		this.ids=ids;
	}
	
	@Override
	public void onClick(View v)
	{
		int index;
		// Views whose id is not in ids give -1 and are ignored.
		if((index= FileUtils.indexOf(ids,v.getId()))!=-1)
		{
			// Zeroing the page size makes loadPreview use its fixed zoom and hides nothing until
			// the rebuild supplies new values.
			parent.owner.pageWidth=0;
			parent.owner.pageHeight=0;
			
			AppSettings.setPaperSize(index);
			if(!parent.owner.dialogShown)
			{
				parent.owner.dialogShown=true;
				new TaskProgressDialog<>(parent.context,R.string.please_wait_label,-1,
						new SettingsApplyTask(parent.owner,parent.listener, parent.context)).show();
			}
		}
	}
}
