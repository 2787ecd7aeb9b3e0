/*
 * Gives the item view of a page row full parent width, a 34dp height and a 7dp top margin in
 * pixels, only for the page_item layout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.RelativeLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.browser.PageListItemView;
import com.wallet.univer.R;

public final class PageItemLayouter implements ViewConfigurer {
    @Override
    public final void applyLayout(View view, int layoutId) {
        if (layoutId == R.layout.page_item) {
            PageListItemView db = view.findViewById(R.id.item);
            // This cast throws ClassCastException unless the item sits in a RelativeLayout.
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)db.getLayoutParams();
            p.width = -1;
            p.height = (int)(34.0F * AppSettings.density);
            p.topMargin = (int)(7.0F * AppSettings.density);
            db.setLayoutParams(p);
        }
    }
}
