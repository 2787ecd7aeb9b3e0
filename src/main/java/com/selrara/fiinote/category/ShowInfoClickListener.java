/*
 * Click handler that builds a new OptionCheckDialog for the fragment's host and shows it. Each
 * click creates a fresh dialog.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dialog.OptionCheckDialog;

/*package*/ final class ShowInfoClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        new OptionCheckDialog(this.owner.host).show();
    }

    /*package*/ ShowInfoClickListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
