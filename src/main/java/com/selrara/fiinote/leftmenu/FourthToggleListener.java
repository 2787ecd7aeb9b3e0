/*
 * Flips the fourth toggle image's selection on a click from the image or its row, then saves the
 * new selection through AppSettings.setFourthToggleEnabled, always reading it from imageView.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.storage.AppSettings;

final class FourthToggleListener implements View.OnClickListener{

	final LeftMenuToggles owner;
	final ImageView imageView;
	
	
	FourthToggleListener(LeftMenuToggles o,ImageView img) {
		owner = o;
		imageView = img;
	}


	@Override
	public final void onClick(View v)
	{
		imageView.setSelected(!imageView.isSelected());
		AppSettings.setFourthToggleEnabled(imageView.isSelected());
	}

}
