package com.selrara.fiinote.editor.core;

import android.view.View;
import android.widget.PopupWindow;

import com.selrara.fiinote.wxapi.ExtendedInputHost;
import com.wallet.univer.R;

/**
 * OnClickListener for the x5 / x20 / x40 / x60 popup
 */
final class FontSizePopupListener implements View.OnClickListener {
    final SelectionToolbar owner;
    final PopupWindow popup;

    FontSizePopupListener(SelectionToolbar selectionToolbar, PopupWindow popupWindow) {
        this.owner = selectionToolbar;
        this.popup = popupWindow;
    }

    /**
     * Handles a click on one of the popup buttons.
     * <p>
     * Stores 5, 20 or 40 in repeatCount and passes it to the input host;
     * x60 changes nothing, any other view resets the text renderer.
     * Then redraws the editor and dismisses the popup.
     *
     * @param view the clicked button
     */
    @Override
    public final void onClick(View view) {
        // repeatCount is assigned inside the call, so it always equals the value passed. x60 hits
        // an empty statement and changes nothing. Any other id resets the text renderer.
        if (view.getId() == R.id.x5)
            ((ExtendedInputHost) this.owner.host).setPanelHeight(this.owner.repeatCount = 5);
        else if (view.getId() == R.id.x20)
            ((ExtendedInputHost) this.owner.host).setPanelHeight(this.owner.repeatCount = 20);
        else if (view.getId() == R.id.x40)
            ((ExtendedInputHost) this.owner.host).setPanelHeight(this.owner.repeatCount = 40);
        else  if(view.getId() == R.id.x60);
        else
            this.owner.host.getEditor().textRenderer.reset();
        // Every click, x60 included, redraws the editor and dismisses the popup.
        this.owner.host.getEditor().invalidate();
        this.popup.dismiss();
    }
}
