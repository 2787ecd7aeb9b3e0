/*
 * Binds click behaviour to the rectangle items of a left-menu list, giving item 0 a
 * FirstItemClickListener and item 1 a SecondItemClickListener; both reach the activity through
 * this binder's act field.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.RectItemBinder;
import com.selrara.fiinote.commonviews.RectangleTextView;

final class LeftMenuItemBinder extends RectItemBinder {
    final LeftMenuPanel3 menu;
    final Activity act;

    LeftMenuItemBinder(LeftMenuPanel3 menu, Activity act) {
        this.menu = menu;
        this.act = act;
    }

    @Override
    public final void bindItem(RectangleTextView view, int pos, ViewGroup.LayoutParams lp) {
        // Other positions get no listener here.
        if(pos == 0) {
            view.setOnClickListener(new FirstItemClickListener(this));
        }
        else if(pos == 1) {
            view.setOnClickListener(new SecondItemClickListener(this));
        }
    }
}
