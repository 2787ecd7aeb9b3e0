/*
 * Wraps a PopupListView in a focusable dropdown popup that closes on outside touches. The
 * constructor wires item click, long-click and dismiss listeners that hold this object. Callers
 * read listView and popup directly. listContainer is the MenuItemListener that item handlers call
 * with the chosen index.
 */
package com.selrara.fiinote.commonviews;

import com.wallet.univer.R;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.selrara.fiinote.android.DropdownPopupWindow;

public final class PopupList {
    public PopupListView listView;
    public PopupWindow popup;
    public MenuItemListener listContainer;
    private BaseAdapter adapter;

    public PopupList(Context context, BaseAdapter adapter2, int selectorId, int layoutRes) {
        this.adapter = adapter2;
        this.listView = new PopupListView(context, selectorId);
        // Width matches the parent; height wraps the content.
        this.listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        // A null adapter leaves the list empty.
        if (this.adapter != null) {
            this.listView.setAdapter(this.adapter);
        }
        this.listView.setCacheColorHint(0);
        this.listView.setOnItemClickListener(new PopupItemClickListener(this));
        this.listView.setOnItemLongClickListener(new PopupItemLongClickListener(this));
        this.popup = new DropdownPopupWindow(this.listView, layoutRes, -2, true);
        // Mode 2 is PopupWindow.INPUT_METHOD_NOT_NEEDED, so the popup doesn't interact with the
        // soft keyboard.
        this.popup.setInputMethodMode(2);
        this.popup.setOutsideTouchable(true);
        this.popup.setFocusable(true);
        this.popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
        this.popup.setOnDismissListener(new PopupDismissListener(this));
    }

    public final void dismissPopup() {
        if (this.popup != null) {
            // Any exception from dismiss is dropped, so callers never see it.
            try {
                this.popup.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public final void selectItem(int index) {
        this.listView.selectItem(index);
    }
}
