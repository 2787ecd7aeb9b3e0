/*
 * ArrayAdapter that passes every row it returns to ViewInflater.applyScaling together with the
 * layout the row came from, and can hide a row's png icon relative to a selected index. Item and
 * dropdown layouts are tracked apart so that a later setDropDownViewResource keeps the scaling
 * call matched to the dropdown rows.
 */
package com.selrara.fiinote.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.loader.R;

public class SelectableArrayAdapter<T extends Object> extends ArrayAdapter<T> {

	/**
	 * -1 means no selection, in which case getView shows every icon.
	 */
	private int selectedIndex = -1;
	private int limit = -1;
	private int dropDownResource;
	private int itemResource;

	public SelectableArrayAdapter(Context context, int resource,
			int textViewResourceId, T[] objects) {
		super(context, resource, textViewResourceId, objects);
		dropDownResource = resource;
		itemResource = resource;
	}
	
	public SelectableArrayAdapter(Context context, T[] objects)
	{
		super(context, R.layout.selectable_item, objects);
		dropDownResource = R.layout.selectable_item;
		itemResource = R.layout.selectable_item;
	}
	
	public final void setSelectedIndex(int selectedIndex){
		// Once any selection is set, rows at positions 0 and 1 also hide their icon.
		limit = 2;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getDropDownView(int index, View convertView, ViewGroup parent) {
		View ret = super.getDropDownView(index, convertView, parent);
		ViewInflater.applyScaling(ret, dropDownResource);
		return ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = super.getView(position, convertView, parent);
		ViewInflater.applyScaling(ret, itemResource);
		View img = ret.findViewById(com.selrara.fiinote.R.id.png);
		if ( img != null )
			img.setVisibility( ( selectedIndex >= 0 && ( position > selectedIndex || position<limit ) ) ? View.GONE : View.VISIBLE );
		return ret;
	}

	/**
	 * Set the layout resource used for dropdown rows and keep it
	 * for scaling in getDropDownView().
	 */
	@Override
	public void setDropDownViewResource(int resource) {
		super.setDropDownViewResource(resource);
		this.dropDownResource = resource;
	}

}
