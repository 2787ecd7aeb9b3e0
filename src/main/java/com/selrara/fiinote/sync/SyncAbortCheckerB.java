/*
 * Cancel check with the same rules and order as SyncAbortChecker: listener first, then account
 * presence, token match and userName, then SyncGuard.isStale for the stored folder and target.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.cloud.SyncTarget;
import com.selrara.fiinote.transfer.CancelCheck;

final class SyncAbortCheckerB implements CancelCheck {
    final String key;
    final CancelCheck listener;
    final NoteFolder store;
    final SyncTarget info;

    SyncAbortCheckerB(CancelCheck listener, String key, NoteFolder store, SyncTarget info) {
        this.listener = listener;
        this.key = key;
        this.store = store;
        this.info = info;
    }

    @Override
    public final boolean isCancelled() {
        if (this.listener != null && this.listener.isCancelled()) {
            return true;
        }
        Account account = Account.getCurrent();
        if (account == null) {
            return true;
        }
        boolean z;
        // These reads use account.dataCache, the same lock NoteSyncResult holds while reading
        // tokens and saving notes.
        synchronized (account.dataCache) {
            // the session must still be the one the request started with
            if (!java.util.Objects.equals(this.key, account.token) || account.userName == null) {
                z = true;
            } else {
                z = SyncGuard.isStale(this.store, this.info);
            }
        }
        return z;
    }
}
