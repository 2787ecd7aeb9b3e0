/*
 * Shows a drop-down list of five percentages under the volume dialog's title button.
 * PercentPopupCallback receives the pick and the popup's dismissal.
 */
package com.selrara.fiinote.leftmenu;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

final class PercentPopupClickListener implements View.OnClickListener {
  final PercentDialogClickListener parent;
  final AlertDialog dialog;
  final Button button;

  PercentPopupClickListener(PercentDialogClickListener dialogClickListener, AlertDialog alertDialog, Button volumeButton) {
    parent = dialogClickListener;
    dialog = alertDialog;
    button = volumeButton;
  }

  @Override
  public final void onClick(View v) {
    String[] percentLabels = new String[] { "20%", "40%", "60%", "80%", "100%" };
    // The popup is at least 100 density-independent pixels wide and widens to the button width
    // when the button is wider.
    int popupWidth = (int) (100.0F * AppSettings.density);
    PercentPopupCallback callback = new PercentPopupCallback(this);
    int buttonWidth = button.getWidth();
    if (popupWidth < buttonWidth) {
      popupWidth = buttonWidth;
    }
    SelectableArrayAdapter<String> adapter = new SelectableArrayAdapter<>(parent.activity, R.layout.popup_item, R.id.horizontal_scroll_view, percentLabels);
    PopupList popupList = new PopupList(parent.activity, adapter, -1, popupWidth);
    popupList.listContainer = callback;
    // A negative offset centres the wider popup under the button: a popup of 200 and a button of
    // 120 give -40. Before layout the width is 0, and then no offset is used.
    int offsetX = buttonWidth > 0 ? (-popupWidth + buttonWidth) / 2 : 0;
    // The vertical offset of -10 dp pulls the popup up over the button's lower edge.
    popupList.popup.showAsDropDown(button, offsetX, (int) (-10.0F * AppSettings.density));
  }
}
