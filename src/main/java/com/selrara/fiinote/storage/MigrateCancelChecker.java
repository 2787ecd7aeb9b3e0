/*
 * Tells the migration copy whether to stop by reading the shared StoragePaths.cancelRequested
 * flag, which MigrateDialogListener sets.
 */
package com.selrara.fiinote.storage;

import com.selrara.fiinote.transfer.CancelCheck;

final class MigrateCancelChecker implements CancelCheck
{

    @Override
    public final boolean isCancelled() {
        return StoragePaths.cancelRequested;
    }

    MigrateCancelChecker() {
    }
}
