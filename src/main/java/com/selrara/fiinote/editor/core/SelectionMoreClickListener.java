/*
 * Opens a 200 dp list of five line actions at the anchor saved by the last SelectionPopup.show,
 * then hides the popup itself, with SelectionMenuCallback handling the picks.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.Collections;

final class SelectionMoreClickListener implements View.OnClickListener
{
	final SelectionPopup owner;
	
	SelectionMoreClickListener(SelectionPopup owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) 
    {
        // The item order fixes the indices in SelectionMenuCallback.onItemClick: 0 send, 1 color, 2
        // insert at top, 3 append, 4 delete.
        ArrayList<CharSequence> items = new ArrayList<>();
        items.add(owner.note.getString(R.string.send_direct));
        Collections.addAll(items, owner.note.getString(R.string.line_color), owner.note.getString(R.string.insert_top), owner.note.getString(R.string.append), owner.note.getString(R.string.delete));
        
        CharSequence[] data = items.toArray(new CharSequence[0]);
        PopupList popupList = new PopupList(owner.note, null, -1, (int) (200 * AppSettings.density));
        popupList.listContainer = new SelectionMenuCallback(owner);
        
        popupList.listView.setAdapter(new SelectionAdapter(owner.note, data, -1, 0, popupList, false));
        // The anchor fields are written only when show gets past its early returns.
        popupList.popup.showAtLocation(owner.anchorView, 0, owner.anchorX, owner.anchorY);
        
        owner.hide();
    }
}
