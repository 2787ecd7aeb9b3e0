/*
 * On click, calls menu.b() when menu.f is set; otherwise hides the clicked view while keeping its
 * layout space.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

final class MenuToggleListener implements View.OnClickListener {

	final FloatingActionsMenu menu;

	MenuToggleListener(FloatingActionsMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View view) {
		if (menu.f) {
			menu.b();
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
};
