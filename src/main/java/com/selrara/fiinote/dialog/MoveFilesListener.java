/*
 * Confirms moving local data into the current account. Both dialogs are closed and the login state
 * is reset. The app's note folders are then moved under an '@' plus user-name folder in the
 * storage root, any 'offline' copy is put back in their place, and the app restarts.
 */
package com.selrara.fiinote.dialog;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class MoveFilesListener implements DialogInterface.OnClickListener {
	final LoginDialog owner;

	MoveFilesListener(final LoginDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		LoginDialog.resetLoginState();
		owner.dialog.dismiss();
		final LoginDialog self = owner;

		// Moves the current data into the account's own folder, then restores the offline data.
		final String name = Account.getCurrent().userName;
		final File from = new File(StoragePaths.getRootDir(), "@" + name);
		// Any earlier folder of that name is deleted and recreated, so the renames below go into
		// an empty directory.
		FileUtils.deleteRecursive(from);
		from.mkdirs();
		
		FileUtils.clearDir(StoragePaths.getTempFile());
		new File(StoragePaths.getFiinoteDir()).renameTo(new File(from, "fiinote"));
		new File(StoragePaths.getThirdPartyDirectory()).renameTo(new File(from, "fiinote_3rdparty"));
		// With no offline folder, nothing is restored and the restart begins with the note folders
		// moved away.
		final File local_offline = new File(StoragePaths.getRootDir(), "offline");
		if (local_offline.exists()) {
			new File(local_offline, "fiinote").renameTo(new File(StoragePaths.getFiinoteDir()));
			new File(local_offline, "fiinote_3rdparty").renameTo(new File(StoragePaths.getThirdPartyDirectory()));
		}
		FileUtils.restartApp(self.activity, true);
	}
}
