/*
 * Listens for the screen-off broadcast, holding the browser activity it was registered for. When
 * the activity shows a plain folder (filterType -1, not the calendar path) that is not unlocked,
 * it starts the activity's lock screen for that folder's store prefix and name, unless the lock
 * screen is already visible.
 */
package com.selrara.fiinote.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NoteStorage;

/**
 * A locked folder that is open locks again when the screen goes off.
 */
final class ScreenOffReceiver extends BroadcastReceiver {
    final BrowserActivity activity;

    ScreenOffReceiver(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The visibility check keeps a second screen-off from restarting a lock screen that is
        // already up. The isUnlocked check leaves folders without a current unlock alone.
        if (activity.filterType == -1 && !"##calendar/".equals(activity.folderPath) && !activity.lockScreen.isVisible()
                && !LockStore.isUnlocked(activity, activity.folderPath)) {
            activity.lockScreen.start(NoteStorage.storeForPath(activity.folderPath).getPrefix(), NoteStorage.stripFolder(activity.folderPath));
        }
    }
}
