/*
 * Handles a tap on one launcher button by branching on the item's integer type. Type 0 starts an
 * external app through a LauncherItemRunnable passed to FileUtils.runWithPermission. The other
 * types either call a static LeftMenuLauncher helper or close the current panel with
 * showPanel(0,...) and then call into the host activity. The branch taken also depends on whether
 * the launcher's activity is a BrowserActivity, FiiNote or CalendarActivity, and a type does
 * nothing on hosts it does not check. Types with no branch, such as 1, have no effect.
 */
package com.selrara.fiinote.leftmenu;

import com.wallet.univer.R;
import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ItemMenuAdapter;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.editor.EditorIntentHandler;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;

final class LauncherItemClickListener implements View.OnClickListener {
	
	/**
	 * The launch item this button stands for, fixed when the button is built.
	 */
	final LaunchItem item;
	
	/**
	 * Gives access to the host activity and, through the runnable, to the launcher's item list.
	 */
	final LeftMenuLauncher launcher;
	
	LauncherItemClickListener( LeftMenuLauncher launcher,LaunchItem item ) {
	    this.launcher = launcher;
		this.item = item;
	}
	
	// 按启动项的类型执行对应的动作
	@Override
	public final void onClick( View view ) {
		// A local alias only; every branch reads the item and the launcher through it.
		final LauncherItemClickListener thisListener = this;
		if( thisListener.item.type==0 ) {
			// The runnable is not run here; FileUtils.runWithPermission is given it with the flag
			// false and decides when it runs.
			FileUtils.runWithPermission(thisListener.launcher.activity,new LauncherItemRunnable(thisListener.launcher,thisListener.item),false);
		}
		else if( thisListener.item.type==2 ) {
			LeftMenuLauncher.openTagPanel(thisListener.launcher.activity);
		}
		else if( thisListener.item.type==3 ) {
			LeftMenuLauncher.openSearchPanel(thisListener.launcher.activity);
		}
		else if( thisListener.item.type==4 ) {
			LeftMenuLauncher.openSettingsPanel(thisListener.launcher.activity);
		}
		else if( thisListener.item.type==5 ) {
			// For type 5, only BrowserActivity and FiiNote show the account panel and build
			// LeftMenuPanel3 for it; CalendarActivity gets nothing.
			if( thisListener.launcher.activity instanceof BrowserActivity ) {
				((BrowserActivity)thisListener.launcher.activity).scrollLayout.showPanel(R.layout.account_panel,false,true,null);
                new LeftMenuPanel3(thisListener.launcher.activity,false);
			}
			else {
				if( thisListener.launcher.activity instanceof FiiNote ) {
					((FiiNote)thisListener.launcher.activity).dataCache.showPanel(R.layout.account_panel,false,true,null);
					new LeftMenuPanel3(thisListener.launcher.activity,false);
				}
			}
		}
		else if( thisListener.item.type==9 ) {
			LeftMenuLauncher.openNewNoteAction(thisListener.launcher.activity,LeftMenuLauncher.addCallback);
		}
		else if( thisListener.item.type==10 ) {
			LeftMenuLauncher.openNotePanel(thisListener.launcher.activity,LeftMenuLauncher.addCallback);
		}
		else if( thisListener.item.type==7 ) {
			// Type 7 opens each host's own menu, and no panel is closed first.
			if( thisListener.launcher.activity instanceof BrowserActivity ) {
				((BrowserActivity)thisListener.launcher.activity).showRightMenu();
			}
			else if( thisListener.launcher.activity instanceof FiiNote ) {
				((FiiNote)thisListener.launcher.activity).showContextMenu();
			}
			else if( thisListener.launcher.activity instanceof CalendarActivity ) {
				((CalendarActivity)thisListener.launcher.activity).showContextMenu();
			}
		}
		else if( thisListener.item.type==8 ) {
			// For type 8, the panel is closed only on the browser and the editor, but the login
			// dialog opens on any host.
			if( thisListener.launcher.activity instanceof BrowserActivity ) {
				((BrowserActivity)thisListener.launcher.activity).scrollLayout.showPanel(0,false,false,null);
			}
			else if( thisListener.launcher.activity instanceof FiiNote ) {
				((FiiNote)thisListener.launcher.activity).dataCache.showPanel(0,false,false,null);
			}
			LoginDialog.showDialog(thisListener.launcher.activity,0);
		}
		else if( thisListener.item.type==6 ) {
			LeftMenuLauncher.showReminderDialog(thisListener.launcher.activity);
		}
		else if( thisListener.item.type==11 ) {
			// Type 11 anchors a new ItemMenuAdapter to the host's selection view:
			// selectionMenuButton in the browser, drawerController.selection in the editor.
			if( thisListener.launcher.activity instanceof BrowserActivity ) {
				((BrowserActivity)thisListener.launcher.activity).scrollLayout.showPanel(0,false,false,null);
				(new ItemMenuAdapter(thisListener.launcher.activity)).show( ((BrowserActivity)thisListener.launcher.activity).selectionMenuButton);
			}
			else {
				if( thisListener.launcher.activity instanceof FiiNote ) {
					((FiiNote)thisListener.launcher.activity).dataCache.showPanel(0,false,false,null);
					new ItemMenuAdapter(thisListener.launcher.activity).show(((FiiNote)thisListener.launcher.activity).drawerController.selection);
				}
			}
		}
		else if( thisListener.item.type==12 ) {
			if( thisListener.launcher.activity instanceof BrowserActivity ) {
				((BrowserActivity)thisListener.launcher.activity).scrollLayout.showPanel(0,false,false,null);
				((BrowserActivity)thisListener.launcher.activity).enterSelectionMode();
				// Only the browser enters selection mode before its share menu is shown.
				ItemMenuAdapter.showShareMenu(thisListener.launcher.activity, ((BrowserActivity)thisListener.launcher.activity).selectionMenuButton);
			}
			else {
				if( thisListener.launcher.activity instanceof FiiNote ) {
					((FiiNote)thisListener.launcher.activity).dataCache.showPanel(0,false,false,null);
					ItemMenuAdapter.showShareMenu(thisListener.launcher.activity, ((FiiNote)thisListener.launcher.activity).drawerController.selection);
				}
			}
		}
		else if( thisListener.item.type==13 ) {
			if( thisListener.launcher.activity instanceof BrowserActivity ) {
				((BrowserActivity)thisListener.launcher.activity).scrollLayout.showPanel(0,false,false,null);
				((BrowserActivity)thisListener.launcher.activity).deleteSelected();
			}
			else if( thisListener.launcher.activity instanceof FiiNote ) {
				((FiiNote)thisListener.launcher.activity).dataCache.showPanel(0,false,false,null);
				// moveToTrash gets true when AppSettings.currentFolder is the trash folder and
				// false otherwise.
				if( NoteStorage.isTrashFolder(AppSettings.currentFolder) ) {
					((FiiNote)thisListener.launcher.activity).moveToTrash(true);
				}
				else {
					((FiiNote)thisListener.launcher.activity).moveToTrash(false);
				}
			}
		}
		else if( thisListener.item.type==14 ) {
			// Type 14 works only in FiiNote. The left_menu panel is shown with its second flag
			// true, unlike the other panels here, and LeftMenu then fills it.
			if( thisListener.launcher.activity instanceof FiiNote ) {
				((FiiNote)thisListener.launcher.activity).dataCache.showPanel(R.layout.left_menu,true,true,null);
				new LeftMenu(((FiiNote)thisListener.launcher.activity));
			}
		}
		else if( thisListener.item.type==15 ) {
			Activity current = thisListener.launcher.activity;
			if( current instanceof BrowserActivity ) {
				((BrowserActivity)current).scrollLayout.showPanel(0,false,false,null);
				((BrowserActivity)current).openNoteLink("16");
				// Returning here ensures that at most one host branch runs.
				return;
			}
			if (current instanceof FiiNote) {
				((FiiNote)current).dataCache.showPanel(0,false,false,null);
				// The editor closes the panel and opens the gallery through EditorIntentHandler
				// instead of using a note link.
				EditorIntentHandler.openGallery(current);
			}
		}
	}
}
