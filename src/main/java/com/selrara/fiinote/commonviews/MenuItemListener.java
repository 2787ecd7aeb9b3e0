package com.selrara.fiinote.commonviews;

/**
 * Receives the choices of a popup list (PopupList.listContainer): the index of the picked item,
 * and the dismissal of the popup.
 */
public interface MenuItemListener {
    boolean onItemSelected(int index);

    void onDismiss();
}
