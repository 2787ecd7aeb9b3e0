package com.selrara.fiinote.browser;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.preview.PreviewEntry;
import com.wallet.univer.R;

import java.util.ArrayList;

/**
 * The rows of the note list and which of them are checked. The first lines of the notes are
 * loaded a few at a time after the list shows (loadPending), so a long list opens at once.
 */
public final class BrowserAdapter extends BaseAdapter {
    final BrowserActivity activity;
    private ListEntry[] items;
    boolean[] checked;
    private PreviewEntry[] previews;
    private int nextPending;
    private Typeface typeface;

    BrowserAdapter(BrowserActivity activity, ListEntry[] items, Typeface typeface) {
        this.activity = activity;
        this.typeface = typeface;
        setItems(items, null);
    }

    final ListEntry[] getItems() {
        return items;
    }

    /**
     * Replaces the rows; checked marks carry over when given for the same number of rows.
     */
    final void setItems(ListEntry[] items, boolean[] checked) {
        this.items = items;
        this.checked = checked != null && checked.length == items.length ? checked : new boolean[items.length];
        previews = new PreviewEntry[items.length];
        nextPending = 0;
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows after a row moved from one position to another, its mark moving along.
     */
    final void setEntries(ListEntry[] items, int from, int to) {
        boolean mark = from >= 0 && from < checked.length && checked[from];
        setItems(items, null);
        if (mark && to >= 0 && to < checked.length) {
            checked[to] = true;
        }
    }

    final ListEntry getEntry(int position) {
        return position >= 0 && position < items.length ? items[position] : null;
    }

    /**
     * True when the type face differs from the one shown.
     */
    final boolean setTypeface(Typeface typeface) {
        if (typeface == this.typeface) {
            return false;
        }
        this.typeface = typeface;
        return true;
    }

    final int indexOf(String name) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].entry != null && name.equals(items[i].fileName)) {
                return i;
            }
        }
        return -1;
    }

    final void checkAll() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = true;
        }
    }

    final void uncheckAll() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

    /**
     * The number of notes checked.
     */
    final int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < checked.length; i++) {
            if (checked[i] && items[i].isFolder()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The number of notes among the rows.
     */
    final int getTotalCount() {
        int count = 0;
        for (ListEntry item : items) {
            if (item.isFolder()) {
                count++;
            }
        }
        return count;
    }

    public final String[] getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (checked[i] && items[i].isFolder()) {
                paths.add(items[i].fileName);
            }
        }
        return paths.toArray(new String[0]);
    }

    final boolean hasPendingUpdates() {
        return nextPending < items.length;
    }

    /**
     * Loads the first lines of the next few notes, shows them and asks for the next round.
     */
    final void loadPending(BrowserActivity activity) {
        int end = Math.min(items.length, nextPending + 8);
        for (; nextPending < end; nextPending++) {
            if (items[nextPending].entry != null && !items[nextPending].entry.locked) {
                previews[nextPending] = activity.previewCache.getEntry(items[nextPending].entry);
            }
        }
        activity.listView.invalidateViews();
        activity.scheduleListUpdate();
    }

    @Override
    public final int getCount() {
        return items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : ViewInflater.inflate4(activity, R.layout.browser_page_item);
        ((PageListItemView) row.findViewById(R.id.item)).bind(items[position], previews[position],
                activity.selectionMode, checked[position], typeface);
        return row;
    }
}
