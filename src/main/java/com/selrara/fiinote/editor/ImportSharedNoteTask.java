/*
 * Unpacks the shared archive at ShareIn.sourcePath into a temporary "show" folder, then opens
 * FiiNoteViewer on the source file if any top-level entry ends in .notz. execute performs the
 * extraction and onResult inspects the folder it left behind. ShareIn is finished on every path
 * through onResult, whether the viewer was started or not.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.ZipUtil;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;

final class ImportSharedNoteTask implements Task {
				final File cacheDir;
				final TaskProgressDialog dialog;
				final ShareIn activity;
	
				ImportSharedNoteTask(ShareIn shareIn, TaskProgressDialog dialog) {
					this.activity = shareIn;					
					this.dialog = dialog;
					// A fixed folder under the temp directory, so each run replaces the previous
					// one.
					cacheDir = new File(StoragePaths.getTempDir()+"show/");
				}
	
				private Boolean extractToCache() {
					try {
						// The old contents are removed first, so stale .notz files from an earlier
						// share cannot make onResult open the viewer.
						FileUtils.deleteRecursively(cacheDir);
						cacheDir.mkdirs();
						FileUtils.clearDir(StoragePaths.getTempFile());
						// Progress is reported through the dialog. Success means unzip returned
						// non-null, and any exception, such as a missing source file, yields
						// false.
						return ZipUtil.unzip(new FileInputStream(activity.sourcePath), cacheDir.getAbsolutePath(), null, null, dialog) != null;
					} catch(Exception e){
					}
					return false;			
				}
					
			    @Override
			    public Object execute() {
			    	return extractToCache();
			    }

			    @Override
			    public void onResult(Object result) {
			    	// A null or false result finishes ShareIn without opening anything.
			    	if(result == null || !(Boolean)result) { activity.finish(); return; }
			    	
			    	boolean found = false;
			    	// list returns null if the folder is missing or unreadable, and then no viewer
			    	// is started.
			    	String[] files = cacheDir.list();
			    	if(files != null){
			    		for(String f:files){
			    			if(f.endsWith(".notz")){
			    				found = true; break;
			    			}
			    		}
			    		if(found){
			    			Intent intent = new Intent(activity, FiiNoteViewer.class);
			    			// NEW_TASK plus CLEAR_TOP start the viewer in its own task and clear
			    			// any activities above an existing viewer instance.
			    			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    			intent.putExtra("SOURCE_FILE", activity.sourcePath);    			
			    			activity.startActivity(intent);
			    		}			    		
			    	}
			    	activity.finish();
			    }
			}
