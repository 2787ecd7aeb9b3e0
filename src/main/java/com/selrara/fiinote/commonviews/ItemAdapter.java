/*
 * Adapts two parallel arrays to a list. labels gives the row count and text, paths gives the item
 * for a position, and the id is the position itself. Rows use the platform's one-line list layout.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

/**
 * Rows of a folder choice: each shows a folder's label, with a folder icon when withIcons is set.
 * The item of a row is the folder's path.
 */
public final class ItemAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] labels;
	private final String[] paths;
	private final boolean withIcons;

	public ItemAdapter(Context context, String[] labels, String[] paths, boolean withIcons) {
		this.inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.paths = paths;
		this.withIcons = withIcons;
	}

	@Override
	public int getCount() {
		// The count comes from labels only, so paths must be at least as long or getItem throws.
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; the cast relies on it being the TextView that
		// simple_list_item_1 inflates.
		TextView view = (TextView)(convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(labels[position]);
		// The icon and its 8 dp gap are set again on each bind, so every recycled row shows them.
		if (withIcons) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_open, 0, 0, 0);
			view.setCompoundDrawablePadding((int)(8 * AppSettings.density));
		}
		return view;
	}
}
