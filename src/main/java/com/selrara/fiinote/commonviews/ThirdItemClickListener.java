/*
 * Click handler that sends the index labels.length + 2, the third slot after the label rows, to
 * the popup's listener and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class ThirdItemClickListener implements View.OnClickListener {
    final ItemMenuAdapter holder;

    ThirdItemClickListener(ItemMenuAdapter holder2) {
        this.holder = holder2;
    }

    @Override
    public final void onClick(View view) {
        this.holder.popup.listContainer.onItemSelected(this.holder.labels.length + 2);
        this.holder.popup.dismissPopup();
    }
}
