/*
 * A small floating toolbar for the editor's line selection: up, down, copy and More buttons plus
 * an optional text preview. Each control has a listener that drives editor.lineSelector and then
 * hides or re-shows this popup. show places the toolbar at the selected line and saves that anchor
 * so the More list can open at the same spot, and hide dismisses it. Icons and text colour follow
 * the current note's dark setting, refreshed on construction and on every show.
 */
package com.selrara.fiinote.editor.core;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

public final class SelectionPopup
{	
	final FiiNote note;

	public SelectionPopup(FiiNote note)
	{
		this.note = note;
		View view = ViewInflater.inflate4(note, R.layout.selection_popup);
		
		firstButton = (ImageView) view.findViewById(R.id.button1);
		secondButton = (ImageView) view.findViewById(R.id.button2);
		thirdButton = (ImageView) view.findViewById(R.id.button3);
		fourthButton = (ImageView) view.findViewById(R.id.button4);
		
		infoText = (TextView) view.findViewById(R.id.text1);
		
		firstButton.setOnClickListener(new SelectionFirstClickListener(this, note));
		secondButton.setOnClickListener(new SelectionSecondClickListener(this, note));
		thirdButton.setOnClickListener(new SelectionThirdClickListener(this, note));
		fourthButton.setOnClickListener(new SelectionMoreClickListener(this));
		infoText.setOnClickListener(new SelectionNoteClickListener(this, note));
		
		updateIcons();
		
		popup = new PopupWindow(view, (int)(152 * AppSettings.density), ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popup.setWindowLayoutMode((int)(152 * AppSettings.density), ViewGroup.LayoutParams.WRAP_CONTENT);
		
        popup.setTouchable(true);
        popup.setOutsideTouchable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
	}
	
	/**
	 * A dark current note selects the alternate icon set and white text; a missing current note
	 * counts as light. Tinting runs after the images are set.
	 */
	private void updateIcons()
	{
		boolean hasConvert = AppSettings.currentNote != null && AppSettings.currentNote.isDark();
		
		firstButton.setImageResource(hasConvert? R.drawable.popup_up_icon3 : R.drawable.popup_up_icon); 
		secondButton.setImageResource(hasConvert? R.drawable.popup_down_icon3 : R.drawable.popup_down_icon); 
		thirdButton.setImageResource(hasConvert? R.drawable.abc_textfield_search_default_mtrl_alpha : R.drawable.abc_textfield_search_material);
		fourthButton.setImageResource(hasConvert? R.drawable.popup_more_icon3 : R.drawable.popup_more_icon);

		infoText.setTextColor(hasConvert? Color.WHITE : Color.BLACK);
		
		FileUtils.tint(firstButton);
		FileUtils.tint(secondButton);
		FileUtils.tint(thirdButton);
		FileUtils.tint(fourthButton);
	}
	
	/**
	 * Read by SelectionMoreClickListener to place its list.
	 */
	View anchorView;
	int anchorX, anchorY;
	
	public final void show(boolean first)
	{
		if(note.editor.lineSelector.selectedLine == -1)
		{
			return;
		}

		Editor anchorView = note.editor;
		int anchorX = note.editor.getWidth();
		int anchorY = (int)note.editor.lineSelector.getLineTop(note.editor.lineSelector.selectedLine);
		
		// Gives up only when both values are non-positive, for example an editor not yet laid out
		// whose selected line top is 0.
		if(anchorX <= 0 && anchorY <= 0)
		{
			return;
		}
		
		
		this.anchorView = anchorView;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		
		// Only a first showing includes the line's text preview; re-shows after a move hide it.
		if(first)
		{
			infoText.setVisibility(View.VISIBLE);
			infoText.setText(LineSelector.getLine(note.editor.lineSelector.selectedLine, true));
		}
		else
		{
			infoText.setVisibility(View.GONE);
		}
		
		updateIcons();
		
		// Drawn 44 dp below the line top: at density 2, a line top of 300 px puts the popup at y
		// 388.
		popup.showAtLocation(anchorView, 0, anchorX, (int) (anchorY + 44 * AppSettings.density));
	}

	public final boolean isPopupShowing() 
    {
        return popup.isShowing();
    }
    
    public final void hide() 
    {
        popup.dismiss();
    }
    
    private final PopupWindow popup;

	private ImageView firstButton, secondButton, thirdButton, fourthButton;
	private TextView infoText;
}
