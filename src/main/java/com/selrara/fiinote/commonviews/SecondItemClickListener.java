/*
 * Click handler that sends the index labels.length + 1, the second slot after the label rows, to
 * the popup's listener and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class SecondItemClickListener implements View.OnClickListener {
    final ItemMenuAdapter holder;

    SecondItemClickListener(ItemMenuAdapter holder2) {
        this.holder = holder2;
    }

    @Override
    public final void onClick(View view) {
        this.holder.popup.listContainer.onItemSelected(this.holder.labels.length + 1);
        this.holder.popup.dismissPopup();
    }
}
