/*
 * Closes the storage-moved notice and exits the app through FileUtils.exitApp; MigrateTask and
 * RestoreTask attach it to that notice's only button.
 */
package com.selrara.fiinote.storage;

import android.app.Activity;
import android.content.DialogInterface;

import com.selrara.fiinote.util.FileUtils;

final class StorageErrorListener implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        FileUtils.exitApp(activity, false);
    }

    final Activity activity;

    StorageErrorListener(Activity activity1) {
        activity = activity1;
    }
}
