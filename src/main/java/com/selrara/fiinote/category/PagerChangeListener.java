/*
 * Reacts to the home pager's callbacks; only the single-int callback does anything. With an
 * argument of 0 it checks which page is showing. Page 1 clears the pager flag. Page 2 inside
 * HomeActivity hands off to the FiiNote editor: any clipboard candidate is stored as pending text,
 * the navigation stack is reset, and the editor starts with RUN_SELF set while the home screen
 * finishes.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import com.selrara.fiinote.browser.HomePager;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;

/*package*/ final class PagerChangeListener implements HomePager.OnPageChangeListener {
    public final void a(int position, float offset) {
    }

    public final void a(int position) {
        if(position==0) {
            final int cur = this.owner.pager.getCurrentPage();

            // Pages other than 1 and 2, and page 2 outside HomeActivity, do nothing here.
            if (cur == 1) {
                AppSettings.setPagerFlag(false);
            }
            else if (cur == 2 && this.owner.host instanceof HomeActivity) {

                final String clipboard = ImportDialog.getClipboardCandidate(this.owner.host, true);

                if (clipboard != null) {
                    AppSettings.setPendingText(clipboard);
                }
                NavHelper.clearStack();
                NavHelper.push(null, 5, 1);
                Intent it = new Intent(this.owner.host, FiiNote.class);
                it.putExtra("RUN_SELF", true);
                this.owner.host.startActivity(it);
                this.owner.host.finish();
                // Passing 0 for both animations makes the switch to the editor appear without a
                // transition.
                this.owner.host.overridePendingTransition(0, 0);


            }
        }
    }

    public final void a() {
    }

    /*package*/ PagerChangeListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
