/*
 * Builds launcher intents that reopen the app at its main screen, at one note or at a note folder,
 * and installs them as home-screen shortcuts. Every add method ends in installShortcut. Before
 * Android O that method broadcasts the launcher install action and shows a toast; from O on it
 * asks ShortcutManager to pin, with a fallback dialog if pinning is refused. Each intent carries
 * the SHORTCUT action and extra, plus flags that start a new task or reuse the existing top
 * instance.
 */
package com.selrara.fiinote.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.net.URLEncoder;

public final class ShortcutHelper {
	public static void addMainShortcut(Context context) {
		String name = context.getString(R.string.app_name);
		Intent intent;
		// From API 11 the main shortcut opens the calendar screen; older versions open the editor
		// with a fiinote_open data URI instead.
		if (Build.VERSION.SDK_INT >= 11) {
			intent = new Intent(context, CalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		} else {
			intent = new Intent(context, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			intent.setData(Uri.parse("fiinote_open://2"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		installShortcut(context, name, intent, R.drawable.ic_logo);
	}

	public static void addFolderShortcut(Context context, String path) {
		String currentCategory = NoteStorage.stripFolder(path);
		// The ##all category of the ##notes/ root becomes the notes-list shortcut. Other folders
		// get a browse shortcut, labelled with the root folder's label for ##all or with the
		// sanitized category name otherwise.
		if (currentCategory.equals("##all") && ((Object) NoteStorage.rootFolder(path)) == "##notes/")
			addNotificationShortcut(context);
		else
			installShortcut(context,
					currentCategory.equals("##all") ? NoteStorage.folderLabel(context, NoteStorage.rootFolder(path)) : FileUtils.sanitize(NoteStorage.displayName(context, currentCategory)),
					createBrowseIntent(context, path), R.drawable.ic_folder_shortcut);
	}

	// legacy launcher broadcast before Android O, pinned shortcut request afterwards
	private static void installShortcut(Context context, String name, Intent intent, int iconRes) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Intent intent2 = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			intent2.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
			intent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			intent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, iconRes));
			// Asks launchers that honour this extra not to add a second copy of the same shortcut.
			intent2.putExtra("duplicate", false);
			context.sendBroadcast(intent2);
			// The toast appears as soon as the broadcast is sent, since no reply from the launcher
			// is awaited.
			Toast.makeText(context, R.string.add_shortcut_success, Toast.LENGTH_SHORT).show();
		}
		else{
			// The display name doubles as the shortcut id, so two shortcuts with the same name
			// share an id.
			ShortcutInfo info = new ShortcutInfo
					.Builder(context,name)
					.setShortLabel(name)
					.setLongLabel(name)
					.setIcon(Icon.createWithResource(context, iconRes))
					.setIntent(intent).build();
			ShortcutManager manager = context.getSystemService(ShortcutManager.class);
			// requestPinShortcut returns false when the launcher cannot pin. The dialog then
			// offers a further option handled by PinFailedListener.
			if(!manager.requestPinShortcut(info,null))
				DialogUtils.showChoiceDialog(context, R.string.add_shortcut_success, context.getString(R.string.shortcut_pin_failed),
						R.string.more_entry,new PinFailedListener(context));
		}
	}

	/**
	 * Uses the default note icon; the overload below takes an icon from the caller.
	 */
	public static void addNoteShortcut(Context context, String path, String name) {
		installShortcut(context, name, createOpenIntent(context, path), R.drawable.ic_note_shortcut);
	}

	public static void addNoteShortcut(Context context, String path, String name, int iconRes) {
		installShortcut(context, name, createOpenIntent(context, path), iconRes);
	}

	public static Intent createOpenIntent(Context context, String path) {
		Intent intent;
		intent = new Intent(context, FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		if (path != null) intent.setData(Uri.parse("fiinote_open://" + path));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	public static void addNotificationShortcut(Context context) {
		String name = context.getString(androidx.loader.R.string.notes_list);
		Intent intent = new Intent(context, FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		intent.setData(Uri.parse("fiinote_open://1"));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		installShortcut(context, name, intent, R.drawable.ic_folder_shortcut);
	}

	private static Intent createBrowseIntent(Context context, String path) {
		// Prefixes b and URL-encodes as UTF-8, e.g. /Work notes becomes b%2FWork+notes; if
		// encoding throws, the unencoded string is used.
		String uri = "b" + path;
		try {
			uri = URLEncoder.encode(uri, "UTF-8");
		} catch (Exception e) {
		}
		Intent intent = new Intent(context, FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		intent.setData(Uri.parse("fiinote_browse://" + uri));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		return intent;
	}
}
