/*
 * Leaves the editor for the browser activity. Any clipboard URL candidate is stored as pending,
 * the note handles its dismissal, and a navigation entry is recorded. The browser is then started,
 * this activity is finished, and the transition animation is set.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NavHelper;
import com.wallet.univer.R;

final class OpenBrowserRunnable implements Runnable {
	final FiiNote		note;
	final boolean		clearStack;
	final boolean 		showCurrentPage;
	OpenBrowserRunnable(FiiNote fiiNote, boolean mclearStack, boolean showCurr) {
		note = fiiNote;
		clearStack = mclearStack;
		showCurrentPage = showCurr;
	}

	@Override
	public final void run() {
		String sUrl = ImportDialog.getClipboardCandidate(note, true);
		if(sUrl != null) AppSettings.setPendingUrl(sUrl);
		
		note.onDismissed();
    	
    	// clearStack replaces the history with a single null entry; otherwise an intent that
    	// relaunches this editor is pushed so that it can be returned to.
    	if(clearStack) {
    		NavHelper.clearStack();
    		NavHelper.push(null, 5, 2);
    	}else {
    		Intent intent = new Intent(note, FiiNote.class);
    		intent.putExtra("RUN_SELF", true);
    		NavHelper.push(intent, 1, 2);
    	}
    	
    	Intent intent = new Intent(note, BrowserActivity.class);

    	if(showCurrentPage) intent.putExtra("SHOW_CURR_PAGE", true);

    	note.startActivity(intent);
    	
    	note.finish();
    	 
		// On Android the transition override must follow startActivity and finish to apply to this
		// switch.
		note.overridePendingTransition(R.anim.abc_fade_in,	R.anim.abc_popup_enter);
	}
}
