/*
 * A LinearLayout that replaces a negative layout width with an exact width chosen from the
 * activity's current menu state, so the top menu resizes as it expands, collapses or changes edit
 * mode.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

public class MenuLinearLayout extends LinearLayout{
	
	private final FiiNote activity;
	
	public MenuLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (FiiNote)context;
	}

	// 宽度为自适应时，按菜单当前状态给出固定宽度
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wraped;
		// Both match_parent (-1) and wrap_content (-2) are negative, so both are overridden here.
		if(getLayoutParams().width < 0) {
			// Before the top menu is built, the collapsed 45dp width is used.
			if(activity.topMenu == null || activity.topMenu.scrollView == null) {
				wraped = (int) (45 * AppSettings.density);
			}else {
				// The cases are checked in this order: visible scroll view (screen width minus
				// 42dp, for example 1080 - 84 = 996 px at density 2), full menu, edit mode other
				// than 0 or -1, wide menu, and otherwise collapsed.
				if( activity.topMenu.scrollView.getVisibility() == View.VISIBLE) {
					wraped = (int) (AppSettings.screenWidth - 42 * AppSettings.density);
				}else {
					if(activity.showFullMenu) {
						wraped = (int) (294 * AppSettings.density);
					}else if(activity.editMode != 0 && activity.editMode != -1){
						wraped = (int) (108 * AppSettings.density);
					}else {
						if(activity.topMenu.isWide) {
							wraped = (int) (294 * AppSettings.density);
						}else {
							wraped = (int) (45 * AppSettings.density);
						}
					}
				}
			}
			
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(wraped, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
