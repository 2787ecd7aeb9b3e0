/*
 * Layout params that carry four animators for a menu item: a fade and a slide for showing, and a
 * fade and a slide for hiding. At construction the show animators are added to menu.g and the hide
 * animators to menu.h. setTarget must then bind all four to the item's view.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;
import android.view.ViewGroup;

import com.selrara.fiinote.android.animation.AnimatorBuilder;

final class MenuItemLayoutParams extends ViewGroup.LayoutParams {

	AnimatorBuilder showTranslate = new AnimatorBuilder();
	final FloatingActionsMenu menu;
	private AnimatorBuilder showAlpha = new AnimatorBuilder();
	AnimatorBuilder hideTranslate = new AnimatorBuilder();
	private AnimatorBuilder hideAlpha = new AnimatorBuilder();

	public MenuItemLayoutParams(FloatingActionsMenu menu, ViewGroup.LayoutParams param) {
		super(param);

		this.menu = menu;

		showAlpha = AnimatorBuilder.ofFloat(this, "alpha", new float[] { 0.0f, 1f }).build();
		hideAlpha = AnimatorBuilder.ofFloat(this, "alpha", new float[] { 1f, 0.0f }).build();

		showTranslate.setDuration(FloatingActionsMenu.n);
		showAlpha.setDuration(FloatingActionsMenu.p);
		hideTranslate.setDuration(FloatingActionsMenu.o);
		hideAlpha.setDuration(FloatingActionsMenu.o);
		
		// menu.b values 0 and 1 slide the item along Y, and values 2 and 3 slide it along X. Any
		// other value leaves both translate animators with no property set.
		switch (menu.b) {
		case 0:
		case 1:
			hideTranslate.setProperty("translationY");
			showTranslate.setProperty("translationY");
		break;
		case 2:
		case 3:
			hideTranslate.setProperty("translationX");
			showTranslate.setProperty("translationX");
		break;	
		default:
		break;
		}
		menu.g.add(showAlpha);
		menu.g.add(showTranslate);
		menu.h.add(hideAlpha);
		menu.h.add(hideTranslate);
	}

	public final void setTarget(View view) {

		hideAlpha.setTarget(view);
		hideTranslate.setTarget(view);
		showAlpha.setTarget(view);
		showTranslate.setTarget(view);
	}
};
