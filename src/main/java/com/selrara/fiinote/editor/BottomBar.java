package com.selrara.fiinote.editor;

import android.view.View;

import com.wallet.univer.R;

/**
 * The bar at the bottom of the editor. The top menu shows it for the text tool and for items of
 * kind 75, and hides it for the other tools.
 */
public final class BottomBar {
	private final View view;

	public BottomBar(FiiNote note) {
		view = note.findViewById(R.id.bottomBar);
	}

	public final void show() {
		view.setVisibility(View.VISIBLE);
	}

	public final void hide() {
		view.setVisibility(View.GONE);
	}
}
