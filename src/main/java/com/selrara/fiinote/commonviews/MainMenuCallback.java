/*
 * Routes taps on the top-level export menu. In the editor it first requires an open, unlocked
 * note; then it clears the pending action and runs the chosen runnable through
 * FileUtils.runWithPermission, or opens the import submenu for any other id.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;

import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class MainMenuCallback implements MenuItemListener {

    final Activity activity;

    MainMenuCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final boolean onItemSelected(int id) {
        if (activity instanceof FiiNote) {
            if (AppSettings.currentNote == null) {
                return true;
            }
            // An encrypted note with no unlock key shows NameInputDialog instead, so the tap is
            // consumed without running any item.
            if (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
                new NameInputDialog(activity, null, null, false).showDialog();
                return true;
            }
        }
        AppSettings.setPendingAction(null);
        if (id == 0) {
            FileUtils.runWithPermission(activity, new ItemAction3Runnable(this), true);
        } else if (id == 1) {
            FileUtils.runWithPermission(activity, new ItemAction5Runnable(this), true);
        } else if (id == 2) {
            FileUtils.runWithPermission(activity, new ItemAction1Runnable(this), true);
        } else {
            // Ids above 2, and negative ids too, reach this branch without the permission wrapper.
            ItemMenuAdapter.showImportMenu(activity);
        }
        // true is returned on every path, including the early exits.
        return true;
    }
}
