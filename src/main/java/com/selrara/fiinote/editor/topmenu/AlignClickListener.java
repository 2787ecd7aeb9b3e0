/*
 * Sets paragraph alignment from the tapped button: left gives ALIGN_NORMAL, right gives
 * ALIGN_OPPOSITE, and any other id gives ALIGN_CENTER.
 */
package com.selrara.fiinote.editor.topmenu;

import android.text.Layout;
import android.view.View;

import com.wallet.univer.R;

final class AlignClickListener implements View.OnClickListener {
    final MenuClickListener host;

    AlignClickListener(MenuClickListener listener) {
        this.host = listener;
    }

    @Override
    public final void onClick(View v) {
        Layout.Alignment alignment;
        if (v.getId() == R.id.left) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (v.getId() == R.id.right) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_CENTER;
        }
        // The align icon is refreshed only when setAlignment reports true, so a rejected change
        // leaves the icon as it was.
        if (this.host.menuView.activity.editor.textStyle.setAlignment(alignment)) {
            this.host.menuView.updateAlignIcon();
        }
    }
}
