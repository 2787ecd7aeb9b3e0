/*
 * Binds the eight toggle images in the editor's left menu to their listeners and sets each image's
 * starting selection from AppSettings, then hooks the show-more view to NoteMenuClickListener. For
 * each toggle, one listener instance is set on both the image and its row view, so tapping either
 * flips the same image and saves the same setting. Settings are read through getInstance with a
 * null Context, unlike QuickActionBar and LeftMenuList, which pass their activity.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.wallet.univer.R;

public final class LeftMenuToggles
{
	public LeftMenuToggles(FiiNote activity)
	{
		ImageView img = (ImageView)activity.findViewById(R.id.action_image0);
		View.OnClickListener l =new FirstToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_first).setOnClickListener(l);
		// The first toggle is stored as a disabled flag, so the image starts selected when
		// firstToggleDisabled is false; FirstToggleListener writes the inverse back.
		img.setSelected(!AppSettings.getInstance((Context)null).firstToggleDisabled);
		
		// The remaining seven toggles use enabled flags, so each image's selection equals its
		// stored value.
		img = (ImageView)activity.findViewById(R.id.action_image1);
		l =new SecondToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_second).setOnClickListener(l);
		img.setSelected(AppSettings.getInstance((Context)null).secondToggleEnabled);
		
		img = (ImageView)activity.findViewById(R.id.action_image2);
		l =new ThirdToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_third).setOnClickListener(l);
		
		img.setSelected(AppSettings.getInstance((Context)null).thirdToggleEnabled);
		
		img = (ImageView)activity.findViewById(R.id.action_image3);
		l =new FourthToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_fourth).setOnClickListener(l);
		img.setSelected(AppSettings.getInstance((Context)null).fourthToggleEnabled);
		
		img = (ImageView)activity.findViewById(R.id.action_image4);
		l =new FifthToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_fifth).setOnClickListener(l);
		img.setSelected(AppSettings.getInstance((Context)null).fifthToggleEnabled);
		
		img = (ImageView)activity.findViewById(R.id.action_image5);
		l =new SixthToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_sixth).setOnClickListener(l);
		img.setSelected(AppSettings.getInstance((Context)null).sixthToggleEnabled);
		
		img = (ImageView)activity.findViewById(R.id.action_image6);
		l =new SeventhToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_seventh).setOnClickListener(l);
		img.setSelected(AppSettings.getInstance((Context)null).seventhToggleEnabled);
		
		img = (ImageView)activity.findViewById(R.id.action_image7);
		l =new EighthToggleListener(this,img);
		img.setOnClickListener(l);
		activity.findViewById(R.id.action_eighth).setOnClickListener(l);
		img.setSelected(AppSettings.getInstance((Context)null).eighthToggleEnabled);
		
		// The show-more view opens the editor settings panel and builds LeftMenuPanel4.
		activity.findViewById(R.id.showMore).setOnClickListener(new NoteMenuClickListener(this,activity));
	}
}
