/*
 * Opens the all-notes view from the category panel. From HomeActivity it stores any clipboard
 * candidate as pending text and resets the navigation stack. It then sets the current folder to
 * "##notes/##all", starts BrowserActivity and finishes the home screen. Elsewhere the category is
 * selected in place.
 */
package com.selrara.fiinote.category;

import android.content.Intent;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.wallet.univer.R;

/*package*/ final class NotesClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {

        if(this.owner.host instanceof HomeActivity) {

            final String clipboard = ImportDialog.getClipboardCandidate(this.owner.host, true);
            // Pending text is only overwritten when a candidate exists; otherwise any earlier
            // value stays.
            if (clipboard != null) {
                AppSettings.setPendingText(clipboard);
            }

            NavHelper.clearStack();
            NavHelper.push(null, 4, 2);
            // Set before startActivity so the browser opens on the all-notes folder.
            AppSettings.setCurrentFolder("##notes/##all");

            final Intent intent = new Intent(this.owner.host, BrowserActivity.class);
            this.owner.host.startActivity(intent);
            this.owner.host.finish();
            this.owner.host.overridePendingTransition(R.anim.abc_popup_exit, R.anim.abc_fade_out);
        }
        else {
            // The category is selected in place only when tryUnlock returns false. On true this
            // listener does nothing more.
            if (!LockStore.tryUnlock(this.owner.host, "##notes/##all")) {
                owner.selectCategory("##notes/##all", false, true, 120);
            }
        }
    }

    /*package*/ NotesClickListener(CategoryFragment fragment) {
        super();
        this.owner = fragment;
    }

    final CategoryFragment owner;
}
