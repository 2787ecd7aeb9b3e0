/*
 * Measures the archive's disk use on a background thread and shows the result, in kilobytes, in
 * the fragment's detail view. doInBackground delegates to a static helper that walks the archive
 * index. The helper returns null on any error. onPostExecute then picks the size text or the empty
 * text. The task reaches the fragment through two owner hops: its runnable, then the fragment.
 */
package com.selrara.fiinote.category;

import android.os.AsyncTask;

import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.wallet.univer.R;

import java.io.File;

/*package*/ final class CacheSizeTask extends AsyncTask {
    private static Long doInBackground2() {
        try {
            final NoteFolder store = NoteStorage.getArchiveStore();
            long total=0;
            // Walks the index as a linked list from head through next until null. Each entry's
            // folder directory is checked for direct children only; subfolders are not descended
            // into.
            for(NoteEntry item=(NoteEntry)store.index.head;item!=null;item=(NoteEntry)item.next){
                File folder=new File(NoteDocument.buildDirPath(item.folder,item.fileName));
                if(folder.exists()) {
                    File[] files=folder.listFiles();
                    // listFiles returns null when the path is not a readable directory, so such
                    // entries add nothing.
                    if(files!=null) {
                        for (File child : files) {
                                total += child.length();
                        }
                    }
                }
            }
            return total;
        } catch (Throwable error) {
            // Any failure yields null, which onPostExecute shows as the empty-cache message.
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return doInBackground2();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();

    }

    @Override
    protected final void onPostExecute(Object result) {
        Long size = (Long)result;

        try {
            // Null and zero both fall to the empty message. Otherwise bytes are shown as whole
            // kilobytes by integer division, e.g. 3072 bytes gives 3 and 1000 bytes gives 0.
            if(size!=null&&size > 0) {
                this.owner.owner.detailView.setText(DialogController.withIcon(this.owner.owner.host.getResources().getDrawable(R.drawable.ic_launcher_background), this.owner.owner.host.getString(R.string.cache_size).replace("%s", "" + ((long)(size/1024)))));
            } else {
                this.owner.owner.detailView.setText(DialogController.withIcon(this.owner.owner.host.getResources().getDrawable(R.drawable.ic_launcher_background), this.owner.owner.host.getString(R.string.cache_empty)));
            }
        } catch (Throwable error) {
        }

    }

    /*package*/ CacheSizeTask(CacheSizeRunnable runnable) {
        super();
        this.owner = runnable;
    }

    final CacheSizeRunnable owner;
}
