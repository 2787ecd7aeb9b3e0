/*
 * Opens the page that a tapped thumbnail's index names; a last thumbnail holding -1 opens the last
 * page.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

final class PageClickListener implements View.OnClickListener
{
    final PageBar pageBar;

    PageClickListener(PageBar pageView)
    {
        this.pageBar = pageView;
    }

    @Override
    public final void onClick(View v)
    {
        pageBar.openPage(((PageThumbView) v).getIndex());
    }
}
