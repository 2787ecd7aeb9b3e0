/*
 * Background work for registration: execute sends the form data through AdHelper.register, and
 * onResult on the main thread shows the error code, or on success closes the register dialog and
 * switches to the account that is now current.
 */
package com.selrara.fiinote.dialog;

import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.transfer.AdHelper;
import com.selrara.fiinote.sync.RegisterResult;

final class RegisterTask implements Task {

	final RegisterDialog owner;
	final int mode;
	final String username;
	final String email;
	final String password;
	/**
	 * True when the region spinner was hidden, in which case mode is 0.
	 */
	final boolean skipRegion;
	final NetworkCondition cancelToken;

	RegisterTask(RegisterDialog dialog, int mode, String username, String email, String password, boolean skipRegion, NetworkCondition cancelToken) {
		this.owner = dialog;
		this.mode = mode;
		this.username = username;
		this.email = email;
		this.password = password;
		this.skipRegion = skipRegion;
		this.cancelToken = cancelToken;
	}

	@Override
	public final Object execute() {
		AdHelper.getInstance();
		return AdHelper.register(mode, username, email, password, skipRegion, cancelToken);
	}

	@Override
	public final void onResult(Object result) {
		RegisterResult rr = (RegisterResult) result;
		// The flag is set by the progress dialog's cancel button through ConfirmClickListener.
		if (cancelToken.accepted) {// 已取消，则用户自行操作
			return;
		}
		if (rr.errorCode != 0) {// 注册错误
			owner.showError(rr.errorCode);
		} else {
			Account account = Account.getCurrent();// 获取注册后的账号
			if (account == null) {
				// Code 4 matches none of the field cases in showError, so it ends in the server
				// error toast.
				owner.showError(4);
			} else {
				// 注册成功直接关闭对话框
				owner.dialog.dismiss();
				LoginDialog.switchAccount(owner.activity, account, rr, owner.origin);
			}
		}
	}

}
