/*
 * Runs AdHelper.reset in execute, then in onResult either restores the offline data or logs the
 * account out, finishing the activity in both cases.
 */
package com.selrara.fiinote.transfer;

import android.app.Activity;

import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class OfflineResetTask implements Task {
	final boolean resetData;
	final Activity activity;
	OfflineResetTask(boolean resetData, Activity a){
		this.resetData=resetData;
		activity=a;
		
	}
	@Override
	public Object execute() {
		AdHelper.reset();
		return true;
	}

	@Override
	public void onResult(Object result) {
		// With resetData, the stored notes and both data directories are deleted before the
		// offline folder's copies are moved back in their place.
		if(resetData){
			NoteStorage.deleteAll();
			 
			
			FileUtils.deleteRecursive(new File(StoragePaths.getFiinoteDir()));
			FileUtils.deleteRecursive(new File(StoragePaths.getThirdPartyDirectory()));
			
			// restore the data kept aside before going online
			File last=new File(StoragePaths.getSyncDir(),"offline");
			if(last.exists()){
				// The copies are moved by rename only when the offline folder exists, and
				// otherwise the two directories stay deleted.
				new File(last,"fiinote").renameTo(new File(StoragePaths.getFiinoteDir()));
				new File(last,"fiinote_3rdparty").renameTo(new File(StoragePaths.getThirdPartyDirectory()));
			}
			NoteStorage.saveAll(activity);
			NoteStorage.resetAll(); 
			if(activity instanceof FiiNote)
				((FiiNote)activity).status=3; 
			if(activity instanceof OnLockDismissListener)
				((OnLockDismissListener)activity).onDismissed();
			activity.finish();
		} else {
			// Without resetData, nothing on disk is touched.
			Account.current().logout();
			activity.finish();
		} 
	}

}
