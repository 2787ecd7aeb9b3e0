/*
 * Decodes a fixed table of drawable bitmaps once and shares it through a static instance.
 * getInstance builds the table on the first call that has a non-null Context. Before that, a null
 * Context returns null; after that, the argument is ignored. getBitmap looks entries up by a
 * one-based id.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wallet.univer.R;

public final class BitmapIcons {
	private Bitmap[] bitmaps;
	private static BitmapIcons instance;
	private BitmapIcons(Context context) {
		Resources resources = context.getResources();
		// Array position fixes each bitmap's id, and the null slots keep the later entries at
		// their positions.
		bitmaps = new Bitmap[] {
				BitmapFactory.decodeResource(resources, R.drawable.abc_cab_background_top_material),
				BitmapFactory.decodeResource(resources, R.drawable.list_marker2),
				BitmapFactory.decodeResource(resources, R.drawable.abc_cab_background_top_mtrl_alpha),
				BitmapFactory.decodeResource(resources, R.drawable.abc_list_divider_mtrl_alpha),
				BitmapFactory.decodeResource(resources, R.drawable.list_marker5),
				BitmapFactory.decodeResource(resources, R.drawable.list_marker6),
				BitmapFactory.decodeResource(resources, R.drawable.list_marker7),
				BitmapFactory.decodeResource(resources, R.drawable.list_marker8),
				BitmapFactory.decodeResource(resources, R.drawable.abc_seekbar_track_material),
				BitmapFactory.decodeResource(resources, R.drawable.abc_spinner_mtrl_am_alpha),
				BitmapFactory.decodeResource(resources, R.drawable.list_marker11),
				BitmapFactory.decodeResource(resources, R.drawable.abc_btn_radio_to_on_mtrl_000),
				null,
				null,
				BitmapFactory.decodeResource(resources, R.drawable.list_marker15),
				null,
				null,
				BitmapFactory.decodeResource(resources, R.drawable.abc_control_background_material),
				BitmapFactory.decodeResource(resources, R.drawable.abc_dialog_material_background),
				BitmapFactory.decodeResource(resources, R.drawable.abc_edit_text_material)
		};
	}
 
 	public final Bitmap getBitmap(int id) {
		// Ids are one-based: id 1 reads index 0 and id 20 reads the last entry. Ids 13, 14, 16 and
		// 17 return null, and ids outside 1..20 throw ArrayIndexOutOfBoundsException.
		return bitmaps[id-1];
	}
	
	public static BitmapIcons getInstance(Context c) {
		if(instance==null)
		{
			if(c==null)
				return null;
			instance = new BitmapIcons(c);
		}
		return instance;
	}
}
