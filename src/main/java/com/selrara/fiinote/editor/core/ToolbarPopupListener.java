package com.selrara.fiinote.editor.core;

import android.view.View;
import android.widget.PopupWindow;

import com.wallet.univer.R;

/**
 * OnClickListener for the "more" menu popup (groups, copy, search, image, indent)
 */
final class ToolbarPopupListener implements View.OnClickListener {
    final SelectionToolbar owner;
    final PopupWindow popup;

    ToolbarPopupListener(SelectionToolbar selectionToolbar, PopupWindow popupWindow) {
        this.owner = selectionToolbar;
        this.popup = popupWindow;
    }

    /**
     * Handles a click on a toolbar popup button (groups, copy, search, image,
     * indent less, indent more or any other).
     * <p>
     * Dispatches to the matching category controller action,
     * then refreshes the editor and dismisses the popup.
     *
     * @param view the clicked toolbar button
     */
    @Override
    public final void onClick(View view) {
        // Any id not listed here aligns the selection. indent(1) is indent less and indent(2) is
        // indent more.
        if (view.getId() == R.id.groups)
            this.owner.host.getEditor().categoryController.groupSelection();
        else if (view.getId() == R.id.copy)
            this.owner.host.getEditor().categoryController.copy();
        else if (view.getId() == R.id.search)
            this.owner.host.getEditor().categoryController.searchSelection();
        else if (view.getId() == R.id.image)
            this.owner.host.getEditor().categoryController.insertImage();
        else if (view.getId() == R.id.indentLess)
            this.owner.host.getEditor().categoryController.indent(1);
        else if (view.getId() == R.id.indentMore)
            this.owner.host.getEditor().categoryController.indent(2);
        else
            this.owner.host.getEditor().categoryController.alignSelection();
        // Every click ends with a redraw and dismissal, even when the action does nothing.
        this.owner.host.getEditor().invalidate();
        this.popup.dismiss();
    }
}
