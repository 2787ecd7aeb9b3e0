/*
 * Starts an update check from a left-menu tap by showing a please-wait progress dialog that runs
 * an UpdateCheckTask holding this listener, whose activity the task uses for its messages.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.AppSettings;

final class UpdateCheckClickListener implements View.OnClickListener {
    final LeftMenuPanel3 menu;
    final Activity act;

    UpdateCheckClickListener(LeftMenuPanel3 menu, Activity act) {
        this.menu = menu;
        this.act = act;
    }

    @Override
    public final void onClick(View view) {
        // When updateVersion is 0 the tap does nothing.
        if(AppSettings.updateVersion != 0) {
            new TaskProgressDialog<>(act, R.string.please_wait_label, -1, new UpdateCheckTask(this)).show();
        }
    }
}
