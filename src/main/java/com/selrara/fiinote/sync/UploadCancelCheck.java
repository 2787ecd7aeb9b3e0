package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.storage.cloud.SyncTarget;
import com.selrara.fiinote.transfer.CancelCheck;

// Keeps upload requests cancel-aware: cancels if the given caller check
// fires, if the account session changed or lost its token, or if the note
// entry was removed or replaced locally while the upload was running.
final class UploadCancelCheck implements CancelCheck {
    final CancelCheck delegate;
    final String sessionKey;
    final NoteFolder store;
    final SyncTarget target;

    UploadCancelCheck(final CancelCheck delegate, final String sessionKey,
        final NoteFolder store, final SyncTarget target) {
        this.delegate = delegate;
        this.sessionKey = sessionKey;
        this.store = store;
        this.target = target;
    }

    @Override
    public final boolean isCancelled() {
        // The caller's check is tried first, then the account session, then the note entry.
        if (delegate != null && delegate.isCancelled()) {
            return true;
        }
        final Account account = Account.current();
        if (account == null) {
            return true;
        }
        // Lock order is dataCache, then NoteStorage.lock, the same nesting syncUp uses; reversing
        // it elsewhere risks deadlock.
        synchronized (account.dataCache) {
            // sessionKey holds the user id the upload began with. The check cancels if the user
            // changes or the token is gone.
            if (!java.util.Objects.equals(sessionKey, account.userName) || account.token == null) {
                return true;
            }
            synchronized (NoteStorage.lock) {
                final NoteEntry entry = store.findEntry(target.noteId);
                return entry == null
                    || entry.created != target.modifiedAt;
            }
        }
    }
}
