/*
 * Saves a spinner choice to AppSettings as a flag that is true only when position 0 is selected;
 * any other position stores false.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.storage.AppSettings;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final LeftMenuPanel3 menu;

    SpinnerSelectionListener(LeftMenuPanel3 menu) {
        this.menu = menu;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        AppSettings.setFirstItemSelected(position == 0);
    }

    /**
     * Clearing the selection leaves the stored flag unchanged.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
