/*
 * Adapts the file names found in the emotion folder for LeftMenu's image grid. Each cell shows a
 * preview of its file and gets an ImageFileClickListener, which inserts that file into the note. A
 * row view passed in by the grid is reused rather than inflated again.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

import java.io.File;

final class ImageFileAdapter extends ArrayAdapter<String>
{
	private LayoutInflater inflater;
	final LeftMenu owner;

	public ImageFileAdapter(LeftMenu owner, Context context, String[] objects)
	{
		super(context, R.layout.image_file_item, objects);
		this.owner = owner;
		this.inflater = (LayoutInflater)this.owner.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		View v = view;
		if (view == null)
			v = ViewInflater.inflate3(inflater, R.layout.image_file_item);
		
		ImageView content = (ImageView)v.findViewById(R.id.image);
		// Each name is trimmed before being joined to the emotion directory, which is the same
		// path the click listener builds for the same position.
		String fullPath = StoragePaths.getEmotionDir() + getItem(position).trim();
		File f = new File(fullPath);
		// images larger than 60 KB are not previewed
		if (!f.exists() || f.length() > 60 * 1024)
			content.setImageURI(Uri.EMPTY);
		else
		{
			// Any Throwable from loading the preview is swallowed, so one unreadable file leaves
			// its cell blank instead of stopping the grid.
			try
			{
				content.setImageURI(Uri.parse(fullPath));
				FileUtils.prepareImageView(content);
			}
			catch (Throwable e){}
		}
		
		// A new listener is attached on every bind because a reused view may last have shown a
		// different position.
		content.setOnClickListener(new ImageFileClickListener(this, position));
		return v;
	}
}
