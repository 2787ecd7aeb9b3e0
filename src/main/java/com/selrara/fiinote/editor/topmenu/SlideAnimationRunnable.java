/*
 * Slides the top menu layout sideways over 200 ms. If the menu list is visible, the list also
 * moves right by one full width at the same pace. When the layout's animation ends,
 * SlideAnimationListener closes the menu unless cancelled is set. The distance depends on screen
 * width, density, orientation and whether the menu fits horizontally.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.selrara.fiinote.storage.AppSettings;

final class SlideAnimationRunnable implements Runnable {
	final TopMenuController owner;
	public boolean closeOnEnd;
	public boolean cancelled;

	private SlideAnimationRunnable(TopMenuController menuController) {
		owner = menuController;
	}

	SlideAnimationRunnable(TopMenuController menuController, byte b) {
		this(menuController);
	}

	@Override
	public final void run() {
		int menuWidth = MenuScrollView.computeScrollWidth(owner.editor.landscape, owner.fitsHorizontally);
		int baseOffset = (int) (owner.editor.landscape ? 249.0F * AppSettings.density : 63.0F * AppSettings.density);
		int offset = owner.fitsHorizontally ? (int) ((float) menuWidth + AppSettings.density * 45.0F) : menuWidth;
		// The gap is half the width left after 24 dp, the base offset and the menu width, less 18
		// dp; it is clamped to 0 so a wide menu never yields a negative gap.
		offset = (int) (((float) AppSettings.screenWidth - 24.0F * AppSettings.density - (float) baseOffset
				- (float) offset) / 2.0F - 18.0F * AppSettings.density);
		if (offset < 0) {
			offset = 0;
		}

		// The travel distance is the screen width minus the base offset, the gap and 87 dp in all.
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float) AppSettings.screenWidth
				- (float) baseOffset - 42.0F * AppSettings.density - (float) offset - AppSettings.density * 45.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		anim.setDuration(200L);
		owner.menuLayout.startAnimation(anim);
		anim.setAnimationListener(new SlideAnimationListener(this));
		if (owner.menuList.getVisibility() == View.VISIBLE) {
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
			anim.setInterpolator(new AccelerateDecelerateInterpolator());
			anim.setDuration(200L);
			owner.menuList.startAnimation(anim);
		}

	}
}
