/*
 * Starts the external app named by a launch item, using an explicit ACTION_MAIN intent that
 * carries a "FiiNote" boolean extra. If the start fails, it shows a toast, drops the item from the
 * launcher's list and saves the shortened list.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.content.Intent;
import android.widget.Toast;

final class LauncherItemRunnable implements Runnable {
	
	final LaunchItem item;
	
	final LeftMenuLauncher launcher;
	
	LauncherItemRunnable( LeftMenuLauncher launcher, LaunchItem item ) {
		this.launcher = launcher;
		this.item = item;
	}
	
	@Override
	public final void run() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(item.packageName,item.className);
			intent.putExtra( "FiiNote",true );
			launcher.activity.startActivity(intent);
		} catch (Exception e ) {
			// 无法启动时提示并移除该项
			Toast.makeText(launcher.activity,R.string.no_app_found,Toast.LENGTH_LONG).show();
			// Only the in-memory list changes; the button already on screen stays until the
			// launcher is rebuilt.
			launcher.items.remove(item);
			LeftMenuLauncher.saveItems(launcher.activity,launcher.items);
		}
	}
}
