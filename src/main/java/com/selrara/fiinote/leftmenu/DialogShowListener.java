/*
 * Once the gesture-picker dialog has been shown, gives its list a GestureDialogItemListener for
 * the owning QuickActionBar and switches it to single choice.
 */
package com.selrara.fiinote.leftmenu;

import android.content.DialogInterface;
import android.widget.ListView;

final class DialogShowListener implements DialogInterface.OnShowListener{

	final QuickActionItemListener owner;
	
	
	DialogShowListener(QuickActionItemListener quickActionItemListener) {
		owner=quickActionItemListener;
	}

	
	@Override
	public final void onShow(DialogInterface dialog)
	{
		// owner.owner reaches the QuickActionBar that holds the dialog.
		ListView list = owner.owner.dialog.getListView();
		list.setOnItemClickListener(new GestureDialogItemListener(owner.owner));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

}
