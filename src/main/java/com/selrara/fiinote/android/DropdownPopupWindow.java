package com.selrara.fiinote.android;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The popup window of the app's drop-down menus, pickers and toasts.
 */
public class DropdownPopupWindow extends PopupWindow {

    public DropdownPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
