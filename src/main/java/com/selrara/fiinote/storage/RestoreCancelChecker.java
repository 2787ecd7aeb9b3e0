package com.selrara.fiinote.storage;

import com.selrara.fiinote.util.Cancelable;

final class RestoreCancelChecker implements Cancelable
{

    /**
     * This reads the flag set by the dialog's cancel button.
     */
    @Override
    public final boolean isCancelled() {
        return StoragePaths.cancelRequested;
    }

    RestoreCancelChecker() {
    }
}
