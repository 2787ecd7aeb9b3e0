package com.selrara.fiinote.preview;

import android.content.Context;

import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

/**
 * Prepares the temporary folder of previews and search results ("search/", which
 * NoteStorage.cleanTempFiles keeps) when storage starts.
 */
public final class PreviewManager {
    private PreviewManager() {
    }

    public static void init(Context context) {
        FileUtils.prepareDir(new File(StoragePaths.getTempDir() + "search"));
    }
}
