/*
 * Flips the first toggle image's selection on a click from the image or its row, then saves the
 * inverse, since AppSettings stores this toggle as a disabled flag.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;

final class FirstToggleListener implements View.OnClickListener{

	final LeftMenuToggles owner;
	final ImageView imageView;
	
	
	FirstToggleListener(LeftMenuToggles o,ImageView img) {
		owner = o;
		imageView = img;
	}


	@Override
	public final void onClick(View v)
	{
		imageView.setSelected(!imageView.isSelected());
		AppSettings.setFirstToggleDisabled(!imageView.isSelected());
	}
	
}
