package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Shows a panel of buttons in a popup below an anchor, with the button of selectedId (0 for none)
 * marked selected. A tap on a button closes the popup and goes to the listener, which tells the
 * buttons apart by id.
 */
public final class ColorPopup implements View.OnClickListener {
    private final PopupWindow popup;
    private final View.OnClickListener listener;

    /** width is in dp. */
    public ColorPopup(final Context context, final ViewGroup content, final int width, final int selectedId, final View.OnClickListener listener) {
        this.listener = listener;
        bindButtons(content, selectedId);
        popup = new PopupWindow(content, (int) (width * AppSettings.density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(context.getResources().getDrawable(com.wallet.univer.R.drawable.popup_background));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupDismissListener(this));
    }

    private void bindButtons(final ViewGroup group, final int selectedId) {
        for (int i = 0; i < group.getChildCount(); i++) {
            final View child = group.getChildAt(i);
            if (child.getId() != View.NO_ID) {
                child.setOnClickListener(this);
                child.setSelected(selectedId != 0 && child.getId() == selectedId);
            } else if (child instanceof ViewGroup) {
                bindButtons((ViewGroup) child, selectedId);
            }
        }
    }

    public final void show(final View anchor) {
        popup.showAsDropDown(anchor, 0, 0);
    }

    @Override
    public final void onClick(final View v) {
        popup.dismiss();
        listener.onClick(v);
    }
}
