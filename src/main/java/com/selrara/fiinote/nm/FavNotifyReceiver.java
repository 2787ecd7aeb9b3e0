package com.selrara.fiinote.nm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;

import java.net.URLDecoder;

/**
 * Acts on the buttons of FavNotifier's notifications (action com.selrara.action.FavAction).
 * fiinote_open://name opens the note in FiiNote, //2 and //11 the calendar, //12+folder the folder
 * in the browser and //13+folder a new note in the folder. fiinote_fav:// with ACT 1 pins the
 * favorite NAME and with ACT 0 unpins it; fiinote_del:// (ACT 2, the notification was cleared)
 * removes it.
 */
public class FavNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Uri uri = intent.getData();
		if (uri == null)
			return;
		StoragePaths.initDirs(context);
		String scheme = uri.getScheme();
		String name = intent.getStringExtra("NAME");
		if ("fiinote_open".equals(scheme)) {
			String address = uri.toString().substring(scheme.length() + 3);
			Intent open;
			if ("2".equals(address) || "11".equals(address)) {
				open = new Intent(context, CalendarActivity.class);
			} else {
				open = new Intent(context, FiiNote.class);
				open.putExtra("RUN_SELF", true);
				if (address.startsWith("12+")) {
					open.setData(Uri.parse("fiinote_browse://" + address.substring(3)));
				} else if (address.startsWith("13+")) {
					// The folder is stored before FiiNote makes the new note in the current folder.
					String folder = decode(address.substring(3));
					AppSettings.setCurrentFolder(folder.startsWith("b") ? folder.substring(1) : folder);
					open.setData(Uri.parse("fiinote_open://1"));
				} else
					open.setData(uri);
			}
			open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(open);
		} else if (name != null) {
			int act = intent.getIntExtra("ACT", 2);
			if (act == 2) {
				FavNotifier.cancelFavorite(context, name);
			} else {
				// The new pin state is stored, then every favorite is posted again, this one with it.
				FavNotifier.addFavorite(context, name, act == 1);
				FavNotifier.refreshAllFavorites(context, true);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}
}
