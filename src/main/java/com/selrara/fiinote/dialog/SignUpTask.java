/*
 * Renames notes for a sign-up started from the browser. execute passes the owner's callback and
 * labels, plus the three strings, to NoteStorage.renameNotes and returns its value. onResult
 * clears cached pages, dismisses the sign-up dialog and refreshes the BrowserActivity.
 */
package com.selrara.fiinote.dialog;

import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.loader.PageLoader;
import com.wallet.univer.R;

final class SignUpTask implements Task{
	final SignUpDialog owner;
	final String password;
	final String username;
	final String email;
	SignUpTask(SignUpDialog owner, String password, String username, String email){
		this.owner = owner;
		this.password = password;
		this.username = username;
		this.email = email;
	}
	@Override
	public final Object execute(){
		return NoteStorage.renameNotes(owner.activity, owner.callback, owner.labels, password, username, email);
	}
	@Override
	public final void onResult(Object result){
		// SignUpDialog creates this task only when its activity is a BrowserActivity, which the
		// cast below relies on.
		Boolean changed = (Boolean)result;
		PageLoader.getInstance().clearPages();
		owner.dialog.dismiss();
		((BrowserActivity)owner.activity).refresh(true, true);
		// A null or false result gets a toast after the refresh.
		if(changed == null || !changed)
			Toast.makeText(owner.activity, R.string.merge_category_did_not_complete, Toast.LENGTH_LONG).show();
	}
};
