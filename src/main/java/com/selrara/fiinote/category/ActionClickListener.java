/*
 * Click handler for a fragment control that opens the login dialog over the fragment's host,
 * passing 0 as the second argument.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.dialog.LoginDialog;

/*package*/ final class ActionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        LoginDialog.showDialog(this.owner.host,0);

    }

    /*package*/ ActionClickListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
