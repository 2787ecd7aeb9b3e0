/*
 * Turns a choice from the share menu built by ItemMenuAdapter.showShareMenu into an action.
 * Indexes 0 to 2 and the last index have fixed handlers. The others are matched by stepping a
 * counter through the same optional items, in the same order and under the same installed-app
 * checks as the menu builder. In the editor nothing runs without an open note, and a locked
 * encrypted note first opens an input dialog. Every path returns true.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.dialog.NameInputDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.FileUtils;

import java.util.ArrayList;

final class MenuItemSelectListener implements MenuItemListener
{
	final Activity activity;
	final View anchor;
	final CharSequence[] labels;

	MenuItemSelectListener(Activity activity, View anchor, CharSequence[] labels)
	{
		this.activity = activity;
		this.anchor = anchor;
		this.labels = labels;
	}

	public final boolean onItemSelected(int index)
	{
		if(activity instanceof FiiNote)
		{
			if(AppSettings.currentNote == null)
				return true;
			if(AppSettings.currentNote.encrypted && AppSettings.currentNote.unlockKey == null)
			{
				new NameInputDialog(activity, null, null, false).showDialog();
				return true;
			}
		}
		// Clears any pending share before a new action starts.
		AppSettings.setPendingShare(null);
		if(index == 0)
			FileUtils.runChecked(activity, new DocumentExportRunnable(this), true);
		else if(index == 1)
		{
			FileUtils.hideKeyboard(activity);
			ArrayList list = new ArrayList();
			list.add("TXT/HTML");
			list.add("PDF");
			list.add("JPG/PNG");
			list.add("NOTZ");
			final CharSequence[] item2 = (CharSequence [])list.toArray(new CharSequence[0]);

			PopupList popupList = new PopupList(activity, null, -1, (int)(200*AppSettings.density));
			popupList.listContainer = new MainMenuCallback(activity);
			popupList.listView.setAdapter(new SelectionAdapter(activity, item2, -1, 0, popupList, false));
			popupList.popup.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, 0);
		}
		else if(index == 2)
			ItemMenuAdapter.showExportMenu(activity);
		else if(index == labels.length - 1)
            FileUtils.runChecked(activity, new ExportTextRunnable(this), true);
		else
		{
			// Optional slots start at 3. For example, in the editor with only WeChat installed:
			// clipboard is 3, WeChat is 4 and save is 5, so index 4 reaches the com.tencent.mm
			// branch with pos at 4.
			int pos = 3;
			if(activity instanceof FiiNote)
			{

				if(index == pos)
				{
					FileUtils.runChecked(activity, new ShowInfoRunnable(this), true);
					return true;
				}
				pos++;
			}
			// Optional share targets only take a slot when their app is installed
			if(activity instanceof FiiNote)
			{
				// The else binds to the inner if, so pos only moves past Messenger when that app
				// is installed.
				if(FileUtils.isPackageInstalled(activity, "com.facebook.orca"))
					if(index == pos)
					{
						FileUtils.runChecked(activity, new ExportMode4Runnable(this), true);
						return true;
					}
					else
						pos++;
				if(FileUtils.isPackageInstalled(activity, "com.tencent.mm"))
				{
					if(index == pos)
					{
						FileUtils.runChecked(activity, new ExportMode5Runnable(this), true);
						return true;
					}
					else
						pos++;
				}
				if(FileUtils.isPackageInstalled(activity, "com.sina.weibo"))
				{
					if(index == pos)
					{
						FileUtils.runChecked(activity, new ExportMode6Runnable(this), true);
						return true;
					}
					else
						pos++;
				}
				if(FileUtils.isPackageInstalled(activity, "com.tencent.mobileqq"))
				{
					if(index == pos)
					{
						FileUtils.runChecked(activity, new ExportMode7Runnable(this), true);
						return true;
					}
					else
						pos++;
				}
				// The last optional slot, so the counter does not need to move past it.
				if(FileUtils.isPackageInstalled(activity, "com.tencent.WBlog") && index == pos)
				{
					FileUtils.runChecked(activity, new ExportMode8Runnable(this), true);
				}
			}
		}
		return true;
	}

	public final void onDismiss()
	{

	}
}
