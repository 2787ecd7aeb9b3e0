/*
 * Opens the paper size popup under the title bar button of the export dialog. Each click inflates
 * a fresh layout and wraps it in a ColorPopup anchored to that button. Taps on the items go to
 * PopupItemClickListener, whose id array maps the three item views to paper size indices 0, 1 and
 * 2.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrara.fiinote.editor.topmenu.ColorPopup;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

final class ShowPopupListener implements View.OnClickListener
{
	final PdfExportDialog owner;
	final Context context;
	final ExportOptions listener;
	final Button anchor;
	ShowPopupListener(final PdfExportDialog owner,final Context context,ExportOptions listener,Button anchor)
	{
		this.owner=owner;
		this.context=context;
		this.listener=listener;
		this.anchor=anchor;
	}

	@Override
	public void onClick(View v)
	{
		ViewGroup contentView=(ViewGroup)ViewInflater.inflate4(context, R.layout.paper_size_popup);
		// The order of this array is the saved paper size index, so reordering it changes which
		// size each item stores.
		ColorPopup d=new ColorPopup(context,contentView,201,0,
				new PopupItemClickListener(this, new int[]{R.id.abc_action_mode_close_item_material, R.id.abc_action_bar_up_container, R.id.abc_action_bar_title}));
		d.show(anchor);
	}
}
