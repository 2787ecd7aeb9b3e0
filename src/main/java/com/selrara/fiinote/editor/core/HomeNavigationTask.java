/*
 * Leaves the editor for the home screen when a rightward swipe finds no previous note; the touch
 * handler runs it through FileUtils.runWithPermission. It notifies a lock-dismiss listener, clears
 * the navigation stack, starts HomeActivity with the NOTEBOOK extra, then finishes the editor with
 * a custom transition.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.storage.NavHelper;
import com.wallet.univer.R;

final class HomeNavigationTask implements Runnable {

	final EditorTouchHandler owner;
	
	HomeNavigationTask(EditorTouchHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		if (owner.activity instanceof OnLockDismissListener)
			owner.activity.onDismissed();

		NavHelper.clearStack();

		Intent intent = new Intent(owner.activity, HomeActivity.class);
		intent.putExtra("NOTEBOOK", true);

		owner.activity.startActivity(intent);
		owner.activity.finish();
		owner.activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
	}
}
