/*
 * Checks for an app update. execute downloads a version report from the configured server, and
 * onResult then shows a network error, a changelog dialog or a no-update message on the listener's
 * activity. The failed flag carries a download error from execute to onResult, so onResult relies
 * on execute having run first.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.Toast;

import com.selrara.fiinote.dialog.ChangelogDialog;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.DownloadResult;
import com.selrara.fiinote.transfer.Downloader;
import com.wallet.univer.R;

final class UpdateCheckTask implements Task {
    boolean failed;
    final UpdateCheckClickListener parent;

    UpdateCheckTask(UpdateCheckClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final Object execute() {
        return this.checkForUpdate();
    }

    @Override
    public final void onResult(Object result) {
        DownloadResult downloadResult = (DownloadResult)result;
        if(this.failed) {
            Toast.makeText(parent.act, R.string.network_failed, Toast.LENGTH_LONG).show();
        }
        else if(downloadResult != null && downloadResult.content != null && downloadResult.version > AppSettings.updateVersion) {
            AppSettings.setUpdateVersion(downloadResult.version);
            new ChangelogDialog(parent.act, downloadResult).show();
        }
        else {
            Toast.makeText(parent.act, R.string.no_update, Toast.LENGTH_LONG).show();
        }
    }

    // Asks the server for a newer version; a network error sets failed instead.
    private DownloadResult checkForUpdate() {
        DownloadResult downloadResult = null;
        // Reset so a second run of the same task does not report an earlier failure.
        this.failed = false;
        try {
            downloadResult = Downloader.download("https://" + AppSettings.serverHost + "/pub/check4update.jsp?os=0&v=" + AppSettings.updateVersion, new byte[512]);
        }
        catch(Exception ex) {
            this.failed = true;
        }

        return downloadResult;
    }
}
