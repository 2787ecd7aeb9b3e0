/*
 * Computes a storage figure on a background thread and shows it, in kilobytes, in the fragment's
 * title view. It also sets the fragment's enabled flag. The fragment's timestamp field carries
 * totalSize from doInBackground into onPostExecute. When totalStorageBytes is positive it is
 * stored in startTime and added on.
 */
package com.selrara.fiinote.category;

import android.os.AsyncTask;

import com.selrara.fiinote.storage.NoteStorage;
import com.wallet.univer.R;

/*package*/ final class QuotaLoadTask extends AsyncTask {
    private Long doInBackground2() {
        try {
            // Written on the worker thread and read later in onPostExecute on the UI thread. If
            // totalSize throws, the field keeps whatever value it held before.
            this.owner.fragment.timestamp =NoteStorage.totalSize();
            Long quta =NoteStorage.totalStorageBytes();
            return quta;
        } catch (Throwable error) {
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return this.doInBackground2();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected final void onPostExecute(Object result) {
        Long quota = (Long)result;

        try {
            // -1 in timestamp skips both updates, leaving the title and enabled flag untouched.
            if(this.owner.fragment.timestamp!=-1)
            {
                this.owner.fragment.titleView.setText(DialogController.withIcon(this.owner.fragment.host.getResources().getDrawable(R.drawable.abc_scrubber_track_mtrl_alpha ), this.owner.fragment.host.getString(R.string.quota_remaining).replace("%s", "" + ((long)(this.owner.fragment.timestamp/1024))) ));
                this.owner.fragment.enabled =  this.owner.fragment.timestamp > 0;
            }

            // With a positive quota the value is added and the title redrawn. E.g. timestamp 2048
            // plus quota 1024 gives 3072, shown as 3, and enabled becomes true even if totalSize
            // was 0.
            if(quota!=null&&quota>0&&this.owner.fragment.timestamp!=-1) {
                 this.owner.fragment.startTime = quota;
                 this.owner.fragment.timestamp += this.owner.fragment.startTime;
                this.owner.fragment.titleView.setText(DialogController.withIcon(this.owner.fragment.host.getResources().getDrawable(R.drawable.abc_scrubber_track_mtrl_alpha), this.owner.fragment.host.getString(R.string.quota_remaining).replace("%s", "" + ((long)(this.owner.fragment.timestamp/1024)))));
                this.owner.fragment.enabled = true;
            }

        } catch (Throwable error) {
        }

    }

    /*package*/ QuotaLoadTask(CacheScreen screen) {
        super();
        this.owner = screen;
    }

    final CacheScreen owner;
}
