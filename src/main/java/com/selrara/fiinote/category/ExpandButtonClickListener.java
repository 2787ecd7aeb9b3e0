/*
 * Opens a two-item popup next to a folder row's arrow for switching between the normal and compact
 * list layout.
 */
package com.selrara.fiinote.category;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;

import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/*package*/ final class ExpandButtonClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        final Resources resources = this.owner.getResources();
        // The sort_options array must hold at least three entries, since indexes 2 and 1 are read.
        final  String[] modeNames = resources.getStringArray(R.array.sort_options);
        // Popup index 0 shows entry 2 and index 1 shows entry 1. ItemSelectListener maps index 1
        // to compact mode, so the order here must match it.
        CharSequence[] labels = new CharSequence[]{modeNames[2], modeNames[1]};
        // The current mode marks the checked item: 1 when compact, otherwise 0.
        int mode=(AppSettings.get((Context) null).compactMode)?1:0;
        int iconRes=(mode==0)?R.drawable.ic_sort_descending:R.drawable.ic_sort_ascending;


        int popupWidth = (int)(180.0F * AppSettings.density);
        ItemSelectListener listener = new ItemSelectListener(this.owner, labels);
        PopupList popupList = new PopupList(this.owner.owner.host, null, mode, popupWidth);
        popupList.listContainer = listener;
        popupList.listView.setAdapter(new SelectionAdapter(this.owner.owner.host, labels, mode, iconRes, popupList, false));
        // The x offset puts the popup's right edge about 10dp inside the narrower of 67% of the
        // screen or 400dp. E.g. at density 2 on a 1080px screen: min(723.6, 800) - 360 - 20 =
        // 343.6, truncated to 343.
        popupList.popup.showAtLocation(this.owner.arrowView, Gravity.TOP | Gravity.LEFT, (int)(Math.min(AppSettings.screenWidth *0.67f, 400.0F*AppSettings.density) - (float)popupWidth - 10.0F*AppSettings.density), 0);
    }

    /*package*/ ExpandButtonClickListener(FolderRowView row) {
        super();
        this.owner = row;
    }

    final FolderRowView owner;
}
