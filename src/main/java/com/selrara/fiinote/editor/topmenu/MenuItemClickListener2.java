/*
 * Collapses the owner SplitActionBar's entry for its currentId whenever the attached view is
 * clicked.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.View;

final class MenuItemClickListener2 implements View.OnClickListener {
	final SplitActionBar owner;

	MenuItemClickListener2(SplitActionBar owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		owner.collapse(owner.currentId);
	}
}
