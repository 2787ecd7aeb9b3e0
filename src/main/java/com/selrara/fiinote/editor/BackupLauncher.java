/*
 * Starts an external backup activity through a custom action. Once it has started, the code
 * notifies a lock listener and closes the calling activity. With folders, the intent also carries
 * the folders joined by line breaks and a description string, asks for read URI permission and
 * keeps the activity out of recents. Without folders, it just opens the backup activity.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.selrara.fiinote.R;

import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.util.FileUtils;

final class BackupLauncher implements Runnable {
    final String[] folders;
    final Activity activity;

    BackupLauncher(String[] folders, Activity activity){
        this.folders = folders;
        this.activity = activity;
    }

    @Override
    public final void run(){
        Intent intent = new Intent("com.selrara.action.BACKUP");
        if(folders != null){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // For example, two folders /a and /b become a single extra with a line break between
            // them.
            intent.putExtra("FIIBACKUP_FOLDERS", FileUtils.join(folders, "\n"));
            intent.putExtra("FIIBACKUP_DESC", activity.getString(R.string.brand_fiinote));
        }else{
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        try{
            activity.startActivity(intent);
            // This runs only after startActivity returns, so a failed launch leaves the activity
            // open and falls through to the install offer.
            if (activity instanceof OnLockDismissListener) {
                ((OnLockDismissListener) activity).onDismissed();
            }
            activity.finish();
        }catch (Exception e){
            // The backup app is missing: offer to install it
            DialogUtils.showConfirmActionDialog((Context) activity, activity.getString(R.string.app_fiibackup), "com.selrara.fiibackup");
        }
    }
}
