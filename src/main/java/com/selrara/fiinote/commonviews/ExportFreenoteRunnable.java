/*
 * Starts the file picker with request code 49 for *.fne and *.fnb files, opening in a folder under
 * external storage.
 */
package com.selrara.fiinote.commonviews;

import android.os.Environment;

import com.selrara.fiinote.editor.EditorIntentHandler;

import java.io.File;

final class ExportFreenoteRunnable implements Runnable {

    final SubMenuCallback parent;

    ExportFreenoteRunnable(SubMenuCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        String basePath = Environment.getExternalStorageDirectory() + "/";
        // The freenotepro_export folder is used when it exists; otherwise freenote_export is
        // passed, whether or not it exists.
        EditorIntentHandler.startPickerWithType(parent.host.activity, 49, "*.fne;*.fnb", true, null, new File(basePath + "freenotepro_export").exists() ? basePath + "freenotepro_export" : basePath + "freenote_export");
    }
}
