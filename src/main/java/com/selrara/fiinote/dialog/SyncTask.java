/*
 * Registers through AdHelper in the background using the key and tag, with a null extra. When the
 * result arrives, it either shows the error code on the LoginDialog or, when a current account
 * exists, resets the login state, closes the dialog and switches to that account. Nothing is done
 * if the condition's accepted flag was set.
 */
package com.selrara.fiinote.dialog;

import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.sync.RegisterResult;

final class SyncTask implements Task {
	final LoginDialog owner;
	final String key;
	final String tag; 
	final String extra;
	final NetworkCondition condition;
	
	SyncTask(final LoginDialog owner, final String key, final String tag, final NetworkCondition condition) {
		this.owner = owner;
		this.key = key;
		this.tag = tag;
		this.extra = null;
		this.condition = condition;
	}
	
	@Override
	public final Object execute() {
		AdHelper.getInstance();
		return AdHelper.register(key, tag, extra, condition);
	}
	
	@Override
	public final void onResult(final Object param) {
		final RegisterResult result = (RegisterResult) param;
		if (!condition.accepted) {
			if (result.errorCode != 0) {
				owner.showError(result.errorCode);
			} else {
				final Account account = Account.getCurrent();
				// A successful result without a current account is reported as error code 4.
				if (account == null)
					owner.showError(4);
				else {
					LoginDialog.resetLoginState();
					owner.dialog.dismiss();
					LoginDialog.switchAccount(owner.activity, account, result, owner.mode);
				}
			}
		}
	}
}
