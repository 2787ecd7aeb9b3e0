/*
 * Keeps a persistent set of pinned notifications for notes, folders, the calendar and two special
 * pages, and posts a reminder notification under the fixed id 1. The favorites live as one
 * '*'-delimited string under the key "FAV_PREFS_NAME" in the shared preferences file of the same
 * name. Each favorite method reads that string, parses it into a HashMap with loadFavorites,
 * changes the map and writes it back with serializeFavorites. A favorite's stored id doubles as
 * its notification id, so addFavorite's result is what gets passed to notify and removeFavorite's
 * result is what gets cancelled. refreshAllFavorites re-posts every stored entry, choosing the
 * builder by the shape of the name.
 */
package com.selrara.fiinote.nm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.AlarmEditor;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FavNotifier {
	/**
	 * Cached channel id, null until the first getChannelId call; it is set before the SDK check,
	 * so on versions below O it is just returned without any channel being created.
	 */
	private static String channelId = null;

	/**
	 * On API 26+ the first call creates the channel with default importance and the favorites
	 * string as its visible name; later calls return the cached id without touching
	 * NotificationManager.
	 */
	public static String getChannelId(Context context){
		if(channelId!=null)
			return channelId;
		channelId ="my_channel_01";
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
			CharSequence name = context.getString(R.string.favorites);
			NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.setDescription("");
			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(mChannel);
		}
		return channelId;
	}
	//format:  name+"*"+id+"*"+(enabled?1:0)+"*"
	private static int loadFavorites(HashMap<String,FavEntry> favMap,String fav){
		if(fav == null)
			return 100;
		// Starting at 99 means the increment yields at least 100, so allocated ids never equal the
		// fixed id 1 used by the reminder notification.
		int id=99;
		String[] hm = FileUtils.split(fav,'*');
		for(int i=0;i<hm.length-2;i+=3){
			int parsedId = FileUtils.parseInt(hm[i+1],0);
			if(parsedId==0)continue;
			// Only a flag piece that is exactly "1" counts as enabled; anything else, including
			// "true", is stored as not enabled.
			favMap.put(hm[i], new FavEntry(parsedId,"1".equals(hm[i+2])));
			if(parsedId>id)id = parsedId;
		}
		id++;
		return id;
	}
	//format:  name+"*"+id+"*"+(enabled?1:0)+"*"
	private static String serializeFavorites(HashMap<String,FavEntry> favMap){
		if(favMap.size()==0)return null;
		StringBuilder sb = new StringBuilder(512);
		for(Map.Entry<String, FavEntry> me: favMap.entrySet())
		sb.append(me.getKey()).append('*').append(me.getValue().id).append('*').append(me.getValue().enabled ? 1:0).append('*');
		return sb.toString();
	}
	/**
	 * Returns the notification id for name. A new name gets the next id from loadFavorites. An
	 * existing name keeps its id and only has its enabled flag updated. Preferences are written
	 * only when something changed. Ids are max+1, so a removed top id can be handed out again.
	 * Example: with stored ids 105 and 106, removing 106 and then adding a new name gives it 106
	 * again.
	 */
	public static int addFavorite(Context context, String name,boolean enabled){
		// Every favorite method uses this same file and key, so all of them see one shared list.
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		String fav = preferences.getString("FAV_PREFS_NAME",null);
		HashMap<String,FavEntry> favMap = new HashMap<String,FavEntry>();
		int newId=loadFavorites(favMap,fav);
		FavEntry e = favMap.get(name);
		if(e==null){
			favMap.put(name, new FavEntry(newId,enabled));
			SharedPreferences.Editor editor = preferences.edit();
				editor.putString("FAV_PREFS_NAME", serializeFavorites(favMap));
			 // commit() writes synchronously; apply() on API 9+ updates memory at once and writes
			 // to disk in the background.
			 if(Build.VERSION.SDK_INT<9)
				editor.commit();
			 else editor.apply();
		}else {
			if(e.enabled!=enabled){
				e.enabled = enabled;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("FAV_PREFS_NAME", serializeFavorites(favMap));
				if(Build.VERSION.SDK_INT<9)
					editor.commit();
				else editor.apply();
			}
			// Returning the stored id makes a re-post replace the existing notification instead of
			// adding a second one.
			newId = e.id;
		}
		return newId;
	}

	/**
	 * Builds, but does not post, a reminder notification. The launched activity is
	 * CalendarActivity only when alarmKey is set and noteName is null; otherwise it is FiiNote.
	 * Example: ("k", null) opens the calendar, ("k", "n") and (null, anything) open FiiNote. With
	 * alarmKey null, no data URI is set.
	 */
	public static Notification buildAlarmNotification(Context context, String alarmKey, String noteName, boolean insisted){
		context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, alarmKey!=null && noteName==null ? CalendarActivity.class : FiiNote.class);
		if(alarmKey!=null)
			intent.setData(Uri.parse("fiinote_alarm://"+alarmKey));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP
				|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("RUN_SELF", true);
		// Request code 1 with FLAG_UPDATE_CURRENT means a later call whose intent matches on
		// component and data updates this pending intent's extras instead of creating another.
		Notification notification = FileUtils.createNotification(context, null, System.currentTimeMillis(), context.getString(R.string.reminder_title), "",
				PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// No-clear plus ongoing keeps the reminder through "clear all", and removing auto-cancel
		// keeps it on screen after a tap; it stays until something cancels it by id.
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT | Notification.FLAG_ONGOING_EVENT;
		notification.flags &= ~Notification.FLAG_AUTO_CANCEL;
		// Here insisted only adds lights. Sound and vibration are not set by this builder;
		// showAlarm adds them.
		if(insisted){
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}
		return notification;
	}
	
	/**
	 * Posts the note as not pinned. refreshFavorite stores enabled=false, so this also unpins a
	 * note that was pinned before.
	 */
	public static void showFavorite(Context context,NoteEntry entry){
		refreshFavorite(context,entry,false);
	}
	/**
	 * Posts the notification for one note under allocId, and does nothing below API 11. Because
	 * refreshFavorite stores the name before calling this, a note whose priority is 0 ends with
	 * its entry removed again and any earlier notification cancelled.
	 */
	private static void postFavoriteNotification(Context context,NoteEntry entry,int allocId,boolean ongoing){
		if(Build.VERSION.SDK_INT<11)
			return;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(entry.priority==0){
			int old=removeFavorite(context,entry.fileName);
			if(old!=0)
				nm.cancel(old);
		  return;
		}
		Intent intent = new Intent(context,FavNotifyReceiver.class);
		intent.setAction("com.selrara.action.FavAction");
		intent.setData(Uri.parse("fiinote_open://"+entry.fileName));
		// All three receiver broadcasts share request code 4 with FLAG_CANCEL_CURRENT. They stay
		// separate pending intents because their data URIs differ, since data is part of intent
		// matching.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 4,intent , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Intent intent2 = new Intent(context,FavNotifyReceiver.class);
		intent2.setAction("com.selrara.action.FavAction");
		// The delete intent fires when the user swipes the notification away. It carries the
		// allocated id in its URI and the note's file name in NAME.
		intent2.setData(Uri.parse("fiinote_del://"+allocId));
		intent2.putExtra("NAME", entry.fileName);
		intent2.putExtra("ACT",2);

		Intent intent3 = new Intent(context,FavNotifyReceiver.class);
		intent3.setAction("com.selrara.action.FavAction");
		intent3.setData(Uri.parse("fiinote_fav://"+allocId));
		intent3.putExtra("NAME", entry.fileName);
		// The close-button intent carries the pin state the notification was built with, so a
		// button on a pinned card sends a different ACT from one on an unpinned card.
		intent3.putExtra("ACT",ongoing?0:1);//0= ongoing


		// All three favorite builders inflate the same notification_cell2 layout and configure it
		// the same way.
		RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.notification_cell2);
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			builder = new Notification.Builder(context,getChannelId(context));
		else builder = new Notification.Builder(context);
		// setOnlyAlertOnce stops repeated posts under the same id from re-alerting, and
		// setDefaults(0) turns off default sound, vibration and lights. An ongoing card cannot be
		// swiped away, so its delete intent fires only when it is cancelled.
		builder.setSmallIcon(ongoing?R.drawable.ic_notification_pin_accent:R.drawable.ic_notification_pin)
		.setContent(rview).setDefaults(0)
		.setAutoCancel(false).setOngoing(ongoing).setOnlyAlertOnce(true)
		.setTicker(entry.label)
		.setContentIntent(contentIntent)
		.setDeleteIntent(PendingIntent.getBroadcast(context, 4,intent2 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		
		rview.setOnClickPendingIntent(R.id.nc_icon_big, contentIntent);
		
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inMutable=true;
	    
	    boolean black;
	    // The custom colours and sizes from AppSettings apply only when the default style is off
	    // and the style level is above 0. black is true whenever the title text is light, which is
	    // always the case for the white default style, and it picks the icon variants below.
	    if(!AppSettings.get(context).defaultNotificationStyle && AppSettings.getNotificationStyleLevel(context)>0){
		  rview.setTextColor(R.id.nc_size, AppSettings.get(context).notificationTitleColor);
		  rview.setTextColor(R.id.nc_date, AppSettings.get(context).notificationDateColor);
		  rview.setFloat(R.id.nc_size, "setTextSize", AppSettings.get(context).notificationTitleSize);
		  rview.setFloat(R.id.nc_date, "setTextSize", AppSettings.get(context).notificationDateSize);
		  rview.setInt(R.id.viewIcon, "setBackgroundColor", Color.TRANSPARENT);
          black = !FileUtils.isDarkColor(AppSettings.get(context).notificationTitleColor);
	    }else{
	    	rview.setTextColor(R.id.nc_size,Color.WHITE);
	    	rview.setTextColor(R.id.nc_date,Color.GRAY);
	    	rview.setFloat(R.id.nc_size, "setTextSize", 14);
			rview.setFloat(R.id.nc_date, "setTextSize", 14);
			rview.setInt(R.id.viewIcon, "setBackgroundColor", Color.BLACK);
	    	black = true;
	    }
	    rview.setTextViewText(R.id.nc_size,entry.getLabel(true));
        // Fills the "%2" placeholder of the modified_on string with the formatted edit time; a
        // string without "%2" is shown unchanged.
        rview.setTextViewText(R.id.nc_date,context.getString(R.string.modified_on).replace("%2", AppSettings.dateFormat.format(new Date(entry.getEditTime()))));
	    // A pinned card always shows the same pin drawable; an unpinned one picks between two
	    // drawables by black.
	    rview.setImageViewResource(R.id.nc_icon_pin, ongoing?R.drawable.abc_text_select_handle_middle_mtrl_dark:(black?R.drawable.abc_ic_arrow_drop_right_black_24dp:R.drawable.abc_ic_clear_material));
		 
	    // The open, new and rating controls are hidden here; only folder cards from
	    // buildBrowseNotification show them.
	    rview.setViewVisibility(R.id.nc_rating_layout, View.GONE);
		rview.setViewVisibility(R.id.nc_icon_open, View.GONE);
		rview.setViewVisibility(R.id.nc_icon_new, View.GONE);
		rview.setOnClickPendingIntent(R.id.nc_icon_close, PendingIntent.getBroadcast(context, 4,intent3 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			
			
		// build() exists from API 16; older versions fall back to getNotification(). Using allocId
		// replaces any earlier card for the same note.
		nm.notify(allocId,Build.VERSION.SDK_INT>=16?builder.build():builder.getNotification());
	}
	/**
	 * Storing must come first: addFavorite supplies the id that postFavoriteNotification uses for
	 * notify, and it records the pin state that refreshAllFavorites reuses later.
	 */
	public static void refreshFavorite(Context context,NoteEntry entry,boolean ongoing){
		int allocId = addFavorite(context,entry.fileName,ongoing);
		postFavoriteNotification(context,entry,allocId,ongoing);
	}
	/**
	 * Returns the removed entry's id, or 0 when nothing is stored or the name is absent.
	 * loadFavorites never keeps an id of 0, so 0 cannot be confused with a real id. The key is
	 * deleted once the map becomes empty.
	 */
	public static int removeFavorite(Context context, String name){
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		String fav = preferences.getString("FAV_PREFS_NAME",null);
		if(fav==null)return 0;
		HashMap<String,FavEntry> favMap = new HashMap<String,FavEntry>();
		loadFavorites(favMap,fav);
		FavEntry rem = favMap.remove(name);
		if(rem != null){
			String toSave = serializeFavorites(favMap);
			SharedPreferences.Editor editor = preferences.edit();
			if(toSave==null)editor.remove("FAV_PREFS_NAME");
			else editor.putString("FAV_PREFS_NAME", toSave);
			if(Build.VERSION.SDK_INT<9)
				editor.commit();
			else editor.apply();
			return rem.id;
		}else {
			return 0;//not found
		}
	}
	/**
	 * Removes the stored entry and cancels its notification. Below API 11 it returns early,
	 * leaving the stored entry in place.
	 */
	public static void cancelFavorite(Context receiver, String string) {
		if(Build.VERSION.SDK_INT<11)
			return;
		NotificationManager nm = (NotificationManager)receiver.getSystemService(Context.NOTIFICATION_SERVICE);
		int old = removeFavorite(receiver,string);
		if(old!=0){
			nm.cancel(old);
		}
	}
	/**
	 * Stores the special page as pinned and posts it. buildSpecialNotification only resolves
	 * LATEST_PAGE and LAST_VIEWED_PAGE; any other name is removed again at once.
	 */
	public static void showSpecialPage(Context context, String name) {
		int allocId=addFavorite(context,name,true);
		buildSpecialNotification(context,name,allocId,true);
	}
	/**
	 * Removes every entry whose name starts with "##", which covers folders and the calendar but
	 * not LATEST_PAGE or LAST_VIEWED_PAGE, and cancels their notifications. The list is written
	 * back even when nothing was removed.
	 */
	public static void clearSpecialFavorites(Context context){
		if(Build.VERSION.SDK_INT<11)
			return;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		String fav = preferences.getString("FAV_PREFS_NAME",null);
		if(fav==null)
			return;
		HashMap<String,FavEntry> map = new HashMap<String,FavEntry>();
	
		loadFavorites(map,fav);
		Iterator<Map.Entry<String,FavEntry>> it = map.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, FavEntry> next = it.next();
			if(next.getKey().startsWith("##")){
				if(next.getValue().id != 0) 
				nm.cancel(next.getValue().id); 
				// Removing through the iterator is what allows deleting entries while walking the
				// map without a ConcurrentModificationException.
				it.remove();
			}
		}

		String toSave = serializeFavorites(map);
		SharedPreferences.Editor editor = preferences.edit();
		if(toSave==null)editor.remove("FAV_PREFS_NAME");
		else editor.putString("FAV_PREFS_NAME", toSave);
		if(Build.VERSION.SDK_INT<9)
			editor.commit();
		else editor.apply();
	}
	/**
	 * True as soon as any stored name starts with "##", whether or not that entry is pinned.
	 */
	public static boolean hasSpecialFavorite(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		String fav = preferences.getString("FAV_PREFS_NAME",null);
		if(fav==null)
			return false;
		HashMap<String,FavEntry> map = new HashMap<String,FavEntry>();
		loadFavorites(map,fav);
		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()){
			String next = it.next();
			if(next.startsWith("##"))
				return true;
		}
		return false;
	}
	/**
	 * True when the name is stored at all, pinned or not.
	 */
	public static boolean isFavorite(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		String fav = preferences.getString("FAV_PREFS_NAME",null);
		if(fav==null)
			return false;
		HashMap<String,FavEntry> map = new HashMap<String,FavEntry>();
		loadFavorites(map,fav);
		FavEntry entry = map.get(name);
		if(entry==null)
			return false;
		return true;
	}
	/**
	 * True if name is stored and pinned (ongoing).
	 */
	public static boolean isEnabled(Context context, String name) {
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		HashMap<String,FavEntry> map = new HashMap<String,FavEntry>();
		// With nothing stored, loadFavorites receives null and leaves the map empty, so the result
		// is false.
		loadFavorites(map,preferences.getString("FAV_PREFS_NAME",null));
		FavEntry entry = map.get(name);
		return entry!=null && entry.enabled;
	}
	/**
	 * Posts the folder or calendar card from buildBrowseNotification under alloc_id. Below API 11
	 * the builder returns null and nothing is posted.
	 */
	public static void createAlarmNotification(Context context, String name,int alloc_id, boolean enabled) {
		Notification notification = buildBrowseNotification(context,name,alloc_id,enabled);
		if(notification!=null)((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(alloc_id,notification);
	}
	/**
	 * Posts the reminder under id 1 after cancelling any reminder already shown there, so the new
	 * one is posted fresh instead of updating the old one. Request code 0 with FLAG_UPDATE_CURRENT
	 * lets the caller's intent extras replace those of a matching pending intent.
	 */
	public static void showAlarm(Context context,boolean insisted,boolean sound,boolean vibrate,Intent intent) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);

		Notification notification = FileUtils.createNotification(context, null, System.currentTimeMillis(), context.getString(R.string.reminder_title), "",
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		notification.flags&=~Notification.FLAG_AUTO_CANCEL;
		if(insisted){
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags|=Notification.FLAG_SHOW_LIGHTS;
		}
		if(sound)notification.defaults|=Notification.DEFAULT_SOUND;
		if(vibrate)notification.defaults|=Notification.DEFAULT_VIBRATE;
		// FLAG_INSISTENT is added when sound or vibration is on, so the alert repeats.
		if(sound || vibrate)notification.flags|=Notification.FLAG_INSISTENT;
		nm.notify(1, notification);
	}
	/**
	 * Cancels id 1, the id that showAlarm posts under.
	 */
	public static void cancelAlarm(Context context) {
		((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}
		  

	/**
	 * Builds the card for the calendar (exactly "##calendar/") or for any other folder name, and
	 * returns null below API 11. For folders, the name is prefixed with "b" and URL-encoded once,
	 * and that encoded value is reused in the browse URI and the 12+, 13+ and 14+ open URIs.
	 */
	private static Notification buildBrowseNotification(Context context,String name,int j,boolean enabled){
		if(Build.VERSION.SDK_INT<11)
			return null;
		Intent intent;
		String label,encoded=null;
		CharSequence size;
		Uri uri;
		PendingIntent contentIntent2;
        if(name.equals("##calendar/")){
        	int numR=AppFormats.getInstance().recordCount;
        	label = context.getString(R.string.calendar);
        	uri=Uri.parse("fiinote_open://2");
        	Intent intent2;
			Uri data=Uri.parse("fiinote_open://11");
			// Refreshing first makes the before and after counts reflect the current alarms before
			// they are turned into the second line.
			AlarmStore.getInstance().refresh();
			size=AlarmEditor.buildCountLabel(context, AlarmStore.getInstance().beforeCount, AlarmStore.getInstance().afterCount);
			intent2 = new Intent(context,FiiNote.class);
			intent2.putExtra("RUN_SELF", true);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent2.setData(data);
			contentIntent2=PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
			NoteFolder nf = NoteStorage.getFolder(name);
			String folderKey = NoteStorage.stripFolder(name);
			// The folder is refreshed before its last-modified time is read; a time of 0 shows "-"
			// instead of a date.
			nf.refresh();
			label = NoteStorage.folderLabel(context, name)+"/";
			long seconds = nf.getLastModified(folderKey);
            size=seconds==0?"-":context.getString(R.string.modified_on).replace("%2", AppSettings.dateFormat.format(new Date(seconds)));
           	encoded="b"+name;
            try{
				// URLEncoder escapes '#' and '/', so "b##notes/" becomes "b%23%23notes%2F". If
				// encoding fails, the raw value is kept.
				encoded = URLEncoder.encode(encoded,"UTF-8");
			}catch(Exception ex){
				// keep the unencoded value
			}
        	uri = Uri.parse("fiinote_browse://"+encoded);

        	Intent intent2 = new Intent(context,FavNotifyReceiver.class);
        	intent2.setAction("com.selrara.action.FavAction");
        	Uri data=Uri.parse("fiinote_open://12+"+encoded);
        	intent2.setData(data);
        	contentIntent2 = PendingIntent.getBroadcast(context, 4,intent2 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
		
        intent = new Intent(context,FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		intent.setData(uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	
		// This activity pending intent shares request code 0 with the calendar's open-button
		// intent, but their data URIs differ, so they stay distinct.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		
        Intent intent2 = new Intent(context,FavNotifyReceiver.class);
        intent2.setAction("com.selrara.action.FavAction");
        intent2.setData(Uri.parse("fiinote_del://"+j));
        intent2.putExtra("NAME", name);
        intent2.putExtra("ACT",2);

        Intent intent3 = new Intent(context,FavNotifyReceiver.class);
        intent3.setAction("com.selrara.action.FavAction");
        intent3.setData(Uri.parse("fiinote_fav://"+j));
        intent3.putExtra("NAME", name);
        // As with notes, the close button carries the pin state this card was built with.
        intent3.putExtra("ACT",enabled?0:1);


		RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.notification_cell2);
		Notification.Builder builder;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			builder = new Notification.Builder(context,getChannelId(context));
		else builder = new Notification.Builder(context);
        builder.setSmallIcon(enabled?R.drawable.ic_notification_pin_accent:R.drawable.ic_notification_pin)
		.setContent(rview).setDefaults(0)
		.setAutoCancel(false).setOngoing(enabled).setOnlyAlertOnce(true)
		.setTicker(label)
		.setContentIntent(contentIntent)
		.setDeleteIntent(PendingIntent.getBroadcast(context, 4,intent2 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		
       
		rview.setOnClickPendingIntent(R.id.nc_icon_big, contentIntent);
		
		BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inMutable=true;
	    boolean black;
	    if(!AppSettings.get(context).defaultNotificationStyle && AppSettings.getNotificationStyleLevel(context)>0){
		  rview.setTextColor(R.id.nc_size, AppSettings.get(context).notificationTitleColor);
		  rview.setTextColor(R.id.nc_date, AppSettings.get(context).notificationDateColor);
		  rview.setFloat(R.id.nc_size, "setTextSize", AppSettings.get(context).notificationTitleSize);
		  rview.setFloat(R.id.nc_date, "setTextSize", AppSettings.get(context).notificationDateSize);
		  rview.setInt(R.id.viewIcon, "setBackgroundColor", Color.TRANSPARENT);
          black = !FileUtils.isDarkColor(AppSettings.get(context).notificationTitleColor);
	    }else{
	    	rview.setTextColor(R.id.nc_size,Color.WHITE);
	    	rview.setTextColor(R.id.nc_date,Color.GRAY);
	    	rview.setFloat(R.id.nc_size, "setTextSize", 14);
			rview.setFloat(R.id.nc_date, "setTextSize", 14);
			rview.setInt(R.id.viewIcon, "setBackgroundColor", Color.BLACK);
	    	black = true;
	    }

	    rview.setTextViewText(R.id.nc_size,label);
        rview.setTextViewText(R.id.nc_date,size);
        rview.setImageViewResource(R.id.nc_icon_pin, enabled?R.drawable.abc_text_select_handle_middle_mtrl_dark:(black?R.drawable.abc_ic_arrow_drop_right_black_24dp:R.drawable.abc_ic_clear_material));
		
        // The open button's click target is contentIntent2: an activity intent for the calendar, a
        // receiver broadcast for folders.
        rview.setImageViewResource(R.id.nc_icon_open, black?R.drawable.abc_btn_borderless_material: R.drawable.abc_btn_colored_material);
		rview.setOnClickPendingIntent(R.id.nc_icon_open, contentIntent2);

        // Only folders get the new and rating buttons; encoded is always set on this path because
        // the folder branch assigned it.
        if(!name.equals("##calendar/")){
			rview.setImageViewResource(R.id.nc_icon_new, black?R.drawable.baseline_add_dark_18	:R.drawable.baseline_add_light_18 );

			Intent intentC = new Intent(context,FavNotifyReceiver.class);
			intentC.setAction("com.selrara.action.FavAction");
			intentC.setData(Uri.parse("fiinote_open://13+" + encoded));
			rview.setOnClickPendingIntent(R.id.nc_icon_new, PendingIntent.getBroadcast(context, 4,intentC , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

			rview.setImageViewResource(R.id.nc_rating_layout, black?R.drawable.abc_ratingbar_material: R.drawable.abc_ratingbar_small_material);

			Intent intentCC = new Intent(context,FiiNote.class);
			intentCC.putExtra("RUN_SELF", true);
			intentCC.setData(Uri.parse("fiinote_open://14+" + encoded));
			intentCC.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			rview.setOnClickPendingIntent(R.id.nc_rating_layout, PendingIntent.getActivity(context, 0, intentCC, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}else {
        	rview.setViewVisibility(R.id.nc_icon_new,View.GONE);
        	rview.setViewVisibility(R.id.nc_rating_layout,View.GONE);
		}
		rview.setOnClickPendingIntent(R.id.nc_icon_close, PendingIntent.getBroadcast(context, 4,intent3 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			
			
		return Build.VERSION.SDK_INT>=16?builder.build():builder.getNotification();
	}
	
	/**
	 * Resolves LATEST_PAGE to the "##all" note and LAST_VIEWED_PAGE to the last viewed note,
	 * falling back to "##all". Any other key, or a failed lookup, removes the entry and cancels
	 * its notification. The open intent targets the resolved note's file, while NAME in the delete
	 * and close intents carries the special key, so those actions act on the special entry and not
	 * on the note.
	 */
	private static void buildSpecialNotification(Context context,String fav, int alloc,boolean enabled){
		if(Build.VERSION.SDK_INT<11)
			return;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NoteEntry ne=null;
		if(fav.equals("LATEST_PAGE")){
			ne = NoteStorage.getNotesStore().findByName("##all");
		}else if(fav.equals("LAST_VIEWED_PAGE")){
			ne = NoteStorage.findNote(AppSettings.get((Context)null).lastViewedPage, null);
			if(ne==null)
				ne = NoteStorage.getNotesStore().findByName("##all");
		}
		if(ne==null){
			int old=removeFavorite(context,fav);
			if(old!=0)
				nm.cancel(old);

		  return;
		}
	
		   Intent intent = new Intent(context,FavNotifyReceiver.class);
	       intent.setAction("com.selrara.action.FavAction");
	       intent.setData(Uri.parse("fiinote_open://"+ne.fileName));
	       PendingIntent contentIntent = PendingIntent.getBroadcast(context, 4,intent , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	       
	       
	        Intent intent2 = new Intent(context,FavNotifyReceiver.class);
	        intent2.setAction("com.selrara.action.FavAction");
	        intent2.setData(Uri.parse("fiinote_del://"+alloc));
	        intent2.putExtra("NAME", fav);
	        intent2.putExtra("ACT",2);

	        Intent intent3 = new Intent(context,FavNotifyReceiver.class);
	        intent3.setAction("com.selrara.action.FavAction");
	        intent3.setData(Uri.parse("fiinote_fav://"+alloc));
	        intent3.putExtra("NAME", fav);
	        intent3.putExtra("ACT",enabled?0:1);


			RemoteViews rview = new RemoteViews(context.getPackageName(), R.layout.notification_cell2);
			Notification.Builder builder;
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
				builder = new Notification.Builder(context,getChannelId(context));
			else builder = new Notification.Builder(context);
	        builder.setSmallIcon(enabled?R.drawable.ic_notification_pin_accent:R.drawable.ic_notification_pin)
			.setContent(rview).setDefaults(0)
			.setAutoCancel(false).setOngoing(enabled).setOnlyAlertOnce(true)
			.setTicker(ne.label)
			.setContentIntent(contentIntent)
			.setDeleteIntent(PendingIntent.getBroadcast(context, 4,intent2 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			
			
			rview.setOnClickPendingIntent(R.id.nc_icon_big, contentIntent);
			
			BitmapFactory.Options o = new BitmapFactory.Options();
		    o.inMutable=true;
		    
		    boolean black;
		    if(!AppSettings.get(context).defaultNotificationStyle && AppSettings.getNotificationStyleLevel(context)>0){
			  rview.setTextColor(R.id.nc_size, AppSettings.get(context).notificationTitleColor);
			  rview.setTextColor(R.id.nc_date, AppSettings.get(context).notificationDateColor);
			  rview.setFloat(R.id.nc_size, "setTextSize", AppSettings.get(context).notificationTitleSize);
			  rview.setFloat(R.id.nc_date, "setTextSize", AppSettings.get(context).notificationDateSize);
			  rview.setInt(R.id.viewIcon, "setBackgroundColor", Color.TRANSPARENT);
	          black = !FileUtils.isDarkColor(AppSettings.get(context).notificationTitleColor);
		    }else{
		    	rview.setTextColor(R.id.nc_size,Color.WHITE);
		    	rview.setTextColor(R.id.nc_date,Color.GRAY);
		    	rview.setFloat(R.id.nc_size, "setTextSize", 14);
				rview.setFloat(R.id.nc_date, "setTextSize", 14);
				rview.setInt(R.id.viewIcon, "setBackgroundColor", Color.BLACK);
		    	black = true;
		    }
		    rview.setTextViewText(R.id.nc_size,ne.getLabel(true));
	        rview.setTextViewText(R.id.nc_date,context.getString(R.string.modified_on).replace("%2", AppSettings.dateFormat.format(new Date(ne.getEditTime()))));
		    rview.setImageViewResource(R.id.nc_icon_pin, enabled?R.drawable.abc_text_select_handle_middle_mtrl_dark:(black?R.drawable.abc_ic_arrow_drop_right_black_24dp:R.drawable.abc_ic_clear_material));
			 
		    rview.setViewVisibility(R.id.nc_rating_layout, View.GONE);
			rview.setViewVisibility(R.id.nc_icon_open, View.GONE);
			rview.setViewVisibility(R.id.nc_icon_new, View.GONE);
			rview.setOnClickPendingIntent(R.id.nc_icon_close, PendingIntent.getBroadcast(context, 4,intent3 , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				
				
			nm.notify(alloc,Build.VERSION.SDK_INT>=16?builder.build():builder.getNotification());
	}
	/**
	 * Bit 1 marks a stored LATEST_PAGE and bit 2 a stored LAST_VIEWED_PAGE, regardless of pin
	 * state; both stored gives 3.
	 */
	public static int getSpecialFlags(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
		String fav = preferences.getString("FAV_PREFS_NAME",null);
		if(fav==null)
			return 0;
		HashMap<String,FavEntry> map = new HashMap<String,FavEntry>();
		loadFavorites(map,fav);
		int flag=0;
		if(map.get("LATEST_PAGE")!=null)
			flag|=1;
		if(map.get("LAST_VIEWED_PAGE")!=null)
			flag|=2;
		return flag;
	}
	/**
	 * Re-posts every stored favorite with its stored id and pin state. When checkPremium is true,
	 * this happens only if NoteStorage.initStorage returns 0. Notes that are missing or have
	 * priority 0 are skipped but stay stored. Any Throwable, including one from an empty name at
	 * charAt(0), ends the loop silently, so entries after it are not posted.
	 */
	public static void refreshAllFavorites(Context context,boolean checkPremium){
		if(Build.VERSION.SDK_INT >= 11){
			try{
			HashMap<String,FavEntry> favMap = null;
			SharedPreferences preferences = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
			String fav = preferences.getString("FAV_PREFS_NAME",null);
			if(fav!=null){
				favMap = new HashMap<String,FavEntry>();
				loadFavorites(favMap,fav);
			}
			if(favMap!=null && (!checkPremium || NoteStorage.initStorage(context,false)==0)){
				for(Map.Entry<String,FavEntry> e:favMap.entrySet()){
					String value = e.getKey();
					// A single '#' check catches "##calendar/" and every other "##" folder name;
					// special keys and plain note names fall through to the next branches.
					if(value.charAt(0)=='#')
						createAlarmNotification(context,value,e.getValue().id,e.getValue().enabled);
					else if(value.equals("LATEST_PAGE") || value.equals("LAST_VIEWED_PAGE"))
						buildSpecialNotification(context,value,e.getValue().id,e.getValue().enabled);
					else {
						NoteEntry get = NoteStorage.findNote(value, null);
						if(get!=null && get.priority!=0)
							postFavoriteNotification(context,get, e.getValue().id, e.getValue().enabled);
					}
				}
			}
			}catch(Throwable ex){
				// refreshing is best effort
			}
		}
	}
}
