/*
 * Resizes the views of one inflated panel so that fixed base sizes turn into pixel sizes for the
 * current screen. Each size is a base value multiplied by AppSettings.density and truncated to an
 * int. Text sizes are also divided by AppSettings.scaledDensity, because setTextSize(float) reads
 * its argument as sp. Every view is looked up by id and cast, so the layout must hold each id with
 * a matching view type, or a NullPointerException or ClassCastException follows.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

/**
 * Keeps no fields, so one instance can be reused for any number of views.
 */
public final class SearchBarLayout2 implements ViewConfigurer
{

    // Scales the sizes, paddings and text sizes of the search panel's views by the screen density.
    @Override
    public final void applyLayout(View view, int i)
    {
    	// Only this layout id is handled; with any other id the view is returned untouched.
    	if(i == R.layout.linux2){//R.layout.linux2
        ScrollView scrollview = (ScrollView)view.findViewById(R.id.sview);//R.id.sview
	    android.view.ViewGroup.LayoutParams layoutparams = scrollview.getLayoutParams();
	    // Worked example: at density 2.0 the width is 200 * 2.0 = 400 px; the height of -1 is
	    // MATCH_PARENT, so the scroll view fills its parent vertically.
	    layoutparams.width = (int)(200F * AppSettings.density);
	    layoutparams.height = -1;
	    scrollview.setLayoutParams(layoutparams);
	
	    android.widget.LinearLayout.LayoutParams layoutparams1;
	    LinearLayout linearlayout = (LinearLayout)view.findViewById(R.id.settings);//R.id.settings
	    linearlayout.setPadding((int)(10F * AppSettings.density), (int)(10F * AppSettings.density), (int)(5F * AppSettings.density), 0);
	
	    TextView textView = (TextView)view.findViewById(R.id.title);//R.id.title
	    textView.setPadding(0, 0, 0, (int)(2.0F * AppSettings.density));
	    // Dividing by scaledDensity cancels the sp scaling that setTextSize applies. With density
	    // 2.0 and scaledDensity 2.4 the call gets 10 sp, which is 24 px, the same as 12 * density,
	    // so the user's font scale has no effect.
	    textView.setTextSize(12.0F * AppSettings.density / AppSettings.scaledDensity);
	
	    EditText edittext = (EditText)view.findViewById(R.id.txt_path);//R.id.txt_path
	    // This cast needs the edit field's parent to be a LinearLayout; the same variable is
	    // reused for every later child for the same reason.
	    layoutparams1 = (LinearLayout.LayoutParams)edittext.getLayoutParams();
	    layoutparams1.width = -1;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    edittext.setLayoutParams(layoutparams1);
	    edittext.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	
	    ImageView imageview = (ImageView)view.findViewById(R.id.btnpicture);//R.id.btnpicture
	    // Padding and size are set after this call, so they are applied last on this icon.
	    FileUtils.prepareImageView(imageview);
	    imageview.setPadding(0, 0, (int)(5F * AppSettings.density), 0);
	    layoutparams1 = (LinearLayout.LayoutParams)imageview.getLayoutParams();
	    // -2 is WRAP_CONTENT, so the icon keeps its own width while its height is fixed at 38 base
	    // units, like the rest of the row.
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    imageview.setLayoutParams(layoutparams1);
	
	    TextView textview1 = (TextView)view.findViewById(R.id.cbpicture);//R.id.cbpicture
	    layoutparams1 = (LinearLayout.LayoutParams)textview1.getLayoutParams();
	    // Width 0 leaves this label's width to the weight in its LinearLayout params; with no
	    // weight it would get no width at all.
	    layoutparams1.width = 0;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    textview1.setLayoutParams(layoutparams1);
	    textview1.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	
	    ImageView imageview1 = (ImageView)view.findViewById(R.id.btnlimit);//R.id.btnlimit
	    FileUtils.prepareImageView(imageview1);
	    imageview1.setPadding(0, 0, (int)(5F * AppSettings.density), 0);
	    layoutparams1 = (LinearLayout.LayoutParams)imageview1.getLayoutParams();
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    imageview1.setLayoutParams(layoutparams1);
	
	    TextView textview2 = (TextView)view.findViewById(R.id.cblimit);//R.id.cblimit
	    layoutparams1 = (LinearLayout.LayoutParams)textview2.getLayoutParams();
	    layoutparams1.width = 0;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    textview2.setLayoutParams(layoutparams1);
	    textview2.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	
	    ImageView imageview2 = (ImageView)view.findViewById(R.id.btncase);//R.id.btncase
	    FileUtils.prepareImageView(imageview2);
	    imageview2.setPadding(0, 0, (int)(5F * AppSettings.density), 0);
	    layoutparams1 = (LinearLayout.LayoutParams)imageview2.getLayoutParams();
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    imageview2.setLayoutParams(layoutparams1);
	
	    TextView textview3 = (TextView)view.findViewById(R.id.cbcase);//R.id.cbcase
	    layoutparams1 = (LinearLayout.LayoutParams)textview3.getLayoutParams();
	    layoutparams1.width = 0;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    textview3.setLayoutParams(layoutparams1);
	    textview3.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	
	    ImageView imageview3 = (ImageView)view.findViewById(R.id.btnstay);//R.id.btnstay
	    FileUtils.prepareImageView(imageview3);
	    imageview3.setPadding(0, 0, (int)(5F * AppSettings.density), 0);
	    layoutparams1 = (LinearLayout.LayoutParams)imageview3.getLayoutParams();
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    imageview3.setLayoutParams(layoutparams1);
	
	    TextView textview4 = (TextView)view.findViewById(R.id.cbstay);//R.id.cbstay
	    layoutparams1 = (LinearLayout.LayoutParams)textview4.getLayoutParams();
	    layoutparams1.width = 0;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    textview4.setLayoutParams(layoutparams1);
	    textview4.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	
	    // The button row fills the full width and wraps its height; the 20-unit top margin
	    // separates it from the option rows above.
	    LinearLayout linearlayout1 = (LinearLayout)view.findViewById(R.id.btns);//R.id.btns
	    layoutparams1 = (LinearLayout.LayoutParams)linearlayout1.getLayoutParams();
	    layoutparams1.width = -1;
	    layoutparams1.height = -2;
	    layoutparams1.topMargin = (int)(20F * AppSettings.density);
	    linearlayout1.setLayoutParams(layoutparams1);
	
	    // All three buttons get the same height, text size and minimum width, so they line up in
	    // the row.
	    Button button = (Button)view.findViewById(R.id.btn0);//R.id.btn0
	    layoutparams1 = (LinearLayout.LayoutParams)button.getLayoutParams();
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    button.setLayoutParams(layoutparams1);
	    button.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	    // Example: at density 2.0 the minimum is 120 px, so a short caption cannot shrink the
	    // button below that width.
	    button.setMinWidth((int)(60F * AppSettings.density));
	    // This lookup uses a named id, but it is sized exactly like the buttons on either side of
	    // it.
	    Button button1 = (Button)view.findViewById(R.id.search_button);
	    layoutparams1 = (LinearLayout.LayoutParams)button1.getLayoutParams();
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    button1.setLayoutParams(layoutparams1);
	    button1.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	    button1.setMinWidth((int)(60F * AppSettings.density));
	    Button button2 = (Button)view.findViewById(R.id.btn2);//R.id.btn2
	    layoutparams1 = (LinearLayout.LayoutParams)button2.getLayoutParams();
	    layoutparams1.width = -2;
	    layoutparams1.height = (int)(38F * AppSettings.density);
	    button2.setLayoutParams(layoutparams1);
	    button2.setTextSize(13F * AppSettings.density / AppSettings.scaledDensity);
	    button2.setMinWidth((int)(60F * AppSettings.density));
    	}
    }
}
