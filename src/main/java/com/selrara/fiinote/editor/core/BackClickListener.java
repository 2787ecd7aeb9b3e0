/*
 * Handles the panel's back button in two presses: the first turns on back mode and swaps the icon,
 * and the second hides the panel with an animation.
 */
package com.selrara.fiinote.editor.core;

import android.view.View;

import com.wallet.univer.R;

final class BackClickListener implements View.OnClickListener
{
    final PageBar pageBar;

    BackClickListener(PageBar pageView)
    {
        this.pageBar = pageView;
    }

    @Override
    public final void onClick(View v)
    {
        if (pageBar.backMode)
            pageBar.hidePanel(true);
        else
        {
            pageBar.backMode = true;
            pageBar.backButton.setImageResource(R.drawable.abc_ic_ab_back_material);
        }
    }
}
