/*
 * Gives the item view of a browser page row full parent width (-1 is MATCH_PARENT) and a fixed
 * 88dp height in pixels (242px at density 2.75), only for the browser_page_item layout.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.browser.PageListItemView;
import com.wallet.univer.R;

public final class BrowserPageItemLayouter implements ViewConfigurer {
    @Override
    public final void applyLayout(View view, int layoutId) {
        if (layoutId == R.layout.browser_page_item) {
            PageListItemView db = view.findViewById(R.id.item);
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)db.getLayoutParams();
            p.width = -1;
            p.height = (int)(88.0F * AppSettings.density);
            db.setLayoutParams(p);
        }
    }
}
