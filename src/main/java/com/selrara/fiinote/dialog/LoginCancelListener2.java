/*
 * Cancel handler for the register dialog that finishes the hosting activity when it is a
 * LoginActivity, and does nothing for other activities.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.editor.LoginActivity;

final class LoginCancelListener2 implements DialogInterface.OnCancelListener {

	final RegisterDialog owner;

	LoginCancelListener2(RegisterDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		if (owner.activity instanceof LoginActivity) {// 不登录直接取消页退出
			((LoginActivity) owner.activity).finish();
		}
	}
}
