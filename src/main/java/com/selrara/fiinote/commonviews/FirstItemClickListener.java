/*
 * Click handler that sends the index labels.length, the first slot after the label rows, to the
 * popup's listener and then closes the popup.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class FirstItemClickListener implements View.OnClickListener {
    final ItemMenuAdapter holder;

    FirstItemClickListener(ItemMenuAdapter holder2) {
        this.holder = holder2;
    }

    @Override
    public final void onClick(View view) {
        // labels.length is one past the last label index, so it never collides with a label row.
        this.holder.popup.listContainer.onItemSelected(this.holder.labels.length);
        this.holder.popup.dismissPopup();
    }
}
