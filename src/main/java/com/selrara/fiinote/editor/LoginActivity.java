/*
 * Activity with no title and a blank view as its content. It initializes note storage and shows
 * the login dialog with argument 2 when that returns 0; any other result shows a
 * storage-unavailable message instead.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;

public class LoginActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before super.onCreate and setContentView, as window
		// features must be.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		StoragePaths.initDirs(this);
		
		View v = new View(this);
		setContentView(v);

		if (NoteStorage.initStorage(this, false) != 0)
			DialogUtils.showMessageDialog(this, getString(R.string.storage_unavailable), getString(R.string.load_failed));
		else
			LoginDialog.showDialog(this, 2); 
	}
}
