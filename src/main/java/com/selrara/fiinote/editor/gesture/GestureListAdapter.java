package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows of the gesture list: the thumbnail of the gesture beside the text of its action. Each row's
 * tag is its entry.
 */
final class GestureListAdapter extends ArrayAdapter<GestureEntry> {
    final GestureBuilderActivity activity;
    // Filled by the load task's thread, read by the list
    private final Map<Long, Drawable> thumbnails = Collections.synchronizedMap(new HashMap<Long, Drawable>());

    GestureListAdapter(Context context, GestureBuilderActivity activity) {
        super(context, 0);
        this.activity = activity;
    }

    final void addThumbnail(long id, Bitmap bitmap) {
        thumbnails.put(id, new BitmapDrawable(activity.getResources(), bitmap));
    }

    /** Empties the list and drops the thumbnails. */
    final void clearAll() {
        clear();
        thumbnails.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(activity.thumbPadding, activity.thumbPadding, activity.thumbPadding, activity.thumbPadding);
            row.setCompoundDrawablePadding(activity.thumbPadding);
        }
        final GestureEntry entry = getItem(position);
        row.setTag(entry);
        row.setText(activity.loader.describe(entry.name));
        row.setCompoundDrawablesWithIntrinsicBounds(thumbnails.get(entry.gesture.getID()), null, null, null);
        return row;
    }
}
