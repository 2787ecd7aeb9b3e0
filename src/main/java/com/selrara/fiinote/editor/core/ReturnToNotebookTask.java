/*
 * Leaves the editor for the notebook screen. It calls onDismissed if the activity is an
 * OnLockDismissListener, clears NavHelper's stack, starts HomeActivity with NOTEBOOK set to true
 * and finishes the editor.
 */
package com.selrara.fiinote.editor.core;

import android.content.Intent;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.storage.NavHelper;
import com.wallet.univer.R;

final class ReturnToNotebookTask implements Runnable {
	final NoteSwipeHandler owner;
	ReturnToNotebookTask(NoteSwipeHandler o){owner=o;}
	@Override
	public final void run() {
		if(owner.activity instanceof OnLockDismissListener) owner.activity.onDismissed();
		NavHelper.clearStack();
		Intent intent=new Intent(owner.activity, HomeActivity.class);
		intent.putExtra("NOTEBOOK",true);
		owner.activity.startActivity(intent);
		owner.activity.finish();
		// Called right after startActivity and finish so these animations replace the default
		// transition.
		owner.activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_popup_enter);
	}
}
