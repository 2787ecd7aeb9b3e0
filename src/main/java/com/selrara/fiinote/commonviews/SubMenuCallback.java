/*
 * Routes taps on the submenu shown by an ItemMenuAdapter. As in MainMenuCallback, the editor first
 * requires an open, unlocked note. Then ids 1 to 9 and any other nonzero id each run a runnable
 * through FileUtils.runWithPermission, and each runnable reaches the activity back through host.
 * Id 10 opens the gallery directly, without the permission wrapper.
 */
package com.selrara.fiinote.commonviews;

import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;

final class SubMenuCallback implements MenuItemListener {

    final ItemMenuAdapter host;

    SubMenuCallback(ItemMenuAdapter adapter) {
        this.host = adapter;
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final boolean onItemSelected(int id) {
        if (host.activity instanceof FiiNote) {
            if (AppSettings.currentNote == null) {
                return true;
            }
            // An encrypted note without an unlock key shows NameInputDialog and consumes the tap.
            if (AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null) {
                new NameInputDialog(host.activity, null, null, false).showDialog();
                return true;
            }
        }
        // Id 0 runs nothing and only returns true, while a negative id falls to the final else and
        // runs DefaultActionRunnable. Unlike MainMenuCallback, this does not clear the pending
        // action first.
        if (id != 0) {
            if (id == 1) {
                FileUtils.runWithPermission(host.activity, new TxtFormatDialogRunnable(this), true);
            } else if (id == 2) {
                FileUtils.runWithPermission(host.activity, new ExportPdfRunnable(this), true);
            } else if (id == 3) {
                FileUtils.runWithPermission(host.activity, new ImageFormatDialogRunnable(this), true);
            } else if (id == 4) {
                FileUtils.runWithPermission(host.activity, new ExportNotesRunnable(this), true);
            } else if (id == 5) {
                FileUtils.runWithPermission(host.activity, new ExportFreenoteRunnable(this), true);
            } else if (id == 6) {
                FileUtils.runWithPermission(host.activity, new ShowImportRunnable(this), true);
            } else if (id == 7) {
                FileUtils.runWithPermission(host.activity, new PickMediaRunnable(this), true);
            } else if (id == 8) {
                FileUtils.runWithPermission(host.activity, new PickDocumentRunnable(this), true);
            } else if (id == 9) {
                FileUtils.runWithPermission(host.activity, new InsertFrameRunnable(this), true);
            } else if (id == 10) {
                EditorIntentHandler.openGallery(host.activity);
            } else {
                // Every id above 10 lands here too, for example 11 or 42.
                FileUtils.runWithPermission(host.activity, new DefaultActionRunnable(this), true);
            }
        }
        return true;
    }
}
