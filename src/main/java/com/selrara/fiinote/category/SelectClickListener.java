/*
 * Click handler that moves the fragment's pager to page 1, passing true as the second argument.
 */
package com.selrara.fiinote.category;

import android.view.View;

/*package*/ final class SelectClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.owner.pager.setCurrentPage(1, true);
    }

    /*package*/ SelectClickListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
