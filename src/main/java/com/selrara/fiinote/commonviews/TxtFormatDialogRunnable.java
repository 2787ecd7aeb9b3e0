/*
 * Builds the text export choice dialog, like ImageFormatDialogRunnable but with *.txt labels. The
 * editor gets three items handled by TxtFormatClickListener, the browser gets two handled by
 * TxtFormatBrowserClickListener, and other hosts get no dialog.
 */
package com.selrara.fiinote.commonviews;

import android.app.AlertDialog;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class TxtFormatDialogRunnable implements Runnable {

    final SubMenuCallback parent;

    TxtFormatDialogRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.host.activity instanceof FiiNote) {
            AlertDialog.Builder builder = FileUtils.dialogBuilder(parent.host.activity);
            builder.setCancelable(true);
            builder.setTitle(R.string.export_label);
            // The order of these labels sets the which indices the editor listener switches on.
            String[] items = new String[3];
            // replace swaps %s for the extension: *.txt here, and plain txt for the open-with
            // label.
            items[0] = (parent.host.activity.getString(R.string.add_item_format)).replace("%s", "*.txt");
            items[1] = (parent.host.activity.getString(R.string.save_as_format)).replace("%s", "*.txt");
            items[2] = (parent.host.activity.getString(R.string.open_with_format)).replace("%s", "txt");
            // -1 leaves no row checked, so the listener fires on the first tap.
            builder.setSingleChoiceItems(items, -1, new TxtFormatClickListener(this));
            AlertDialog dialog = builder.create();
            // Touching outside cancels without a listener call, and back does the same through
            // setCancelable(true).
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else if (parent.host.activity instanceof BrowserActivity) {
            AlertDialog.Builder builder = FileUtils.dialogBuilder(parent.host.activity);
            builder.setCancelable(true);
            builder.setTitle(R.string.export_label);
            // The browser list leaves out the add-item entry, so its index 0 is save-as, not
            // add-item.
            String[] items = new String[2];
            items[0] = parent.host.activity.getString(R.string.save_as_format).replace("%s", "*.txt");
            items[1] = parent.host.activity.getString(R.string.open_with_format).replace("%s", "txt");
            builder.setSingleChoiceItems(items, -1, new TxtFormatBrowserClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
