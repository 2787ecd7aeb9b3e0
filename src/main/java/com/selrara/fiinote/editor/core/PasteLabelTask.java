package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.selrara.fiinote.editor.ClipboardController;

final class PasteLabelTask extends AsyncTask {
    final PasteLabelStarter starter;

    PasteLabelTask(PasteLabelStarter pasteLabelStarter) {
        this.starter = pasteLabelStarter;
    }

    /**
     * Builds the paste menu label in a background thread.
     * Sets the last item of the paste menu to "Paste!" in red when
     * ClipboardController.hasRecentScreenshot() is true, else to "Paste".
     *
     * @return {@code true} if the label was updated successfully
     */
    private Boolean buildPasteLabel() {
        // Runs off the UI thread and writes into pasteMenu.items. Any failure, such as an empty
        // items array, returns false and skips the refresh.
        try {
            // The last menu slot is the paste entry. A trailing "!" in red marks a recent
            // screenshot.
            this.starter.owner.selectionAdapter.items[this.starter.owner.selectionAdapter.items.length - 1] =
                    ClipboardController.hasRecentScreenshot() ?
                            SpanUtils.colored(((Context) this.starter.owner.host).getString(android.R.string.paste) + "!", Color.RED) :
                            ((Context) this.starter.owner.host).getString(android.R.string.paste);
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return buildPasteLabel();
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // Views are refreshed only on success. Errors while invalidating are ignored.
        if (bool != null && bool)
            try {
                this.starter.owner.menuPopup.listView.invalidateViews();
            } catch (Throwable th) {
            }
    }
}
