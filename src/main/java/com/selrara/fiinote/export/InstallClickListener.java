/*
 * Click handler for the install row of a type 4 export dialog. When the companion PDF app is
 * present it hides the row and shows the message view; otherwise it opens a confirm dialog
 * offering that app.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.view.View;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class InstallClickListener implements View.OnClickListener
{
	final PdfExportDialog owner;
	final Context context;
	final View view;

	InstallClickListener(final PdfExportDialog owner,final Context context,final View view)
	{
		this.owner=owner;
		this.context=context;
		this.view=view;
	}
	@Override
	public void onClick(View v)
	{
		// The check runs on every click, so the row follows the current install state rather than
		// the state when the dialog was built.
		if(FileUtils.isFiiPdfInstalled(context))
		{
			owner.installCheck.setVisibility(View.GONE);
			view.findViewById(R.id.dialog_simple_msg).setVisibility(View.VISIBLE);
		}
		else
			DialogUtils.showConfirmActionDialog(context,"FiiPDF", "com.selrara.fiipdf");
	}
}
