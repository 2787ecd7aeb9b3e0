/*
 * Refills the gesture list of GestureBuilderActivity. onPreExecute empties the adapter on the main
 * thread, and doInBackground reloads the library and renders a thumbnail for each stored gesture.
 * Each entry then goes through publishProgress, so onProgressUpdate adds it, re-sorts and
 * refreshes the list. onPostExecute refreshes once more and updates the empty view.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selrara.fiinote.storage.AppSettings;

/**
 * Loads the gesture library and its thumbnails off the main thread and fills the list with them
 * as they come.
 */
final class GestureLoadTask extends AsyncTask<Void, GestureEntry, Boolean> {
    final GestureBuilderActivity activity;

    GestureLoadTask(GestureBuilderActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        // Automatic notification is off, so the list is redrawn only by the explicit
        // notifyDataSetChanged calls after each batch.
        activity.adapter.setNotifyOnChange(false);
        activity.adapter.clearAll();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        AppSettings.reloadGestureLibrary();
        final GestureLibrary library = AppSettings.getGestureLibrary();
        for (String name : library.getGestureEntries()) {
            // Checked once per name, so a cancel takes effect only between names.
            if (isCancelled()) {
                return false;
            }
            for (Gesture gesture : library.getGestures(name)) {
                final Bitmap bitmap = gesture.toBitmap(activity.thumbSize, activity.thumbSize, activity.thumbPadding, 0xffffff00);
                final GestureEntry entry = new GestureEntry();
                entry.gesture = gesture;
                entry.name = name;
                // The thumbnail is stored under the gesture's ID before the entry is published, so
                // it is there when the entry is added.
                activity.adapter.addThumbnail(gesture.getID(), bitmap);
                publishProgress(entry);
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(GestureEntry... values) {
        for (GestureEntry entry : values) {
            activity.adapter.add(entry);
        }
        activity.adapter.sort(activity.sortOrder);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        activity.adapter.notifyDataSetChanged();
        activity.updateEmptyView();
    }
}
