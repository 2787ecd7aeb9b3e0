/*
 * Builds the image export choice dialog for the host activity. The editor gets five items and
 * ImageFormatClickListener, and the browser gets two items and ImageFormatBrowserClickListener. A
 * tap is handled by the listener, which reaches the activity back through this object's parent;
 * other hosts get no dialog.
 */
package com.selrara.fiinote.commonviews;

import android.app.AlertDialog;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

final class ImageFormatDialogRunnable implements Runnable {

    final SubMenuCallback parent;

    ImageFormatDialogRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (parent.host.activity instanceof FiiNote) {
            AlertDialog.Builder builder = FileUtils.dialogBuilder(parent.host.activity);
            builder.setCancelable(true);
            builder.setTitle(R.string.export_label);
            // The order of these items fixes the which indices the editor listener switches on, so
            // any reordering must be matched there.
            String[] items = new String[5];
            // Each format string has its %s replaced, with *.jpg here; the open_with label gets
            // jpg without the wildcard.
            items[0] = (parent.host.activity.getString(R.string.add_item_format)).replace("%s", "*.jpg");
            items[1] = (parent.host.activity.getString(R.string.save_as_format)).replace("%s", "*.jpg");
            items[2] = (parent.host.activity.getString(R.string.open_with_format)).replace("%s", "jpg");
            items[3] = parent.host.activity.getString(R.string.image_label);
            items[4] = parent.host.activity.getString(R.string.templates_label);
            // -1 leaves no row checked, so the listener fires on the first tap.
            builder.setSingleChoiceItems(items, -1, new ImageFormatClickListener(this));
            AlertDialog dialog = builder.create();
            // Tapping outside or pressing back closes the dialog without calling the listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else if (parent.host.activity instanceof BrowserActivity) {
            AlertDialog.Builder builder = FileUtils.dialogBuilder(parent.host.activity);
            builder.setCancelable(true);
            builder.setTitle(R.string.export_label);
            // The browser list has no add-item, image or templates entries, so its index 0 means
            // save-as and index 1 means open-with.
            String[] items = new String[2];
            items[0] = parent.host.activity.getString(R.string.save_as_format).replace("%s", "*.jpg");
            items[1] = parent.host.activity.getString(R.string.open_with_format).replace("%s", "jpg");
            builder.setSingleChoiceItems(items, -1, new ImageFormatBrowserClickListener(this));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }
}
