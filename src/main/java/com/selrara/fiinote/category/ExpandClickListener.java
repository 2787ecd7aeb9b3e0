/*
 * Click handler that hides the category fragment, passing true to hide.
 */
package com.selrara.fiinote.category;

import android.view.View;

/*package*/ final class ExpandClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        this.owner.hide(true);
    }

    /*package*/ ExpandClickListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
