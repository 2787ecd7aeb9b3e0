/*
 * Builds the launcher bar of configurable buttons and routes its actions to whichever host is
 * showing: FiiNote, BrowserActivity or CalendarActivity. The constructor reads the saved items
 * with loadItems and makes one button per item, each wired to a LauncherItemClickListener. The
 * item list this class keeps is shared with those listeners, and LauncherItemRunnable shrinks and
 * rewrites it through saveItems. The launcher_panel layout must already be shown before
 * construction, as launch and AddItemCallback ensure. Most open helpers show a layout with the
 * given callback and build its filler on FiiNote, while on the other hosts they close the panel
 * and pass a string code to the host.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public final class LeftMenuLauncher {
	/**
	 * The host activity; the click listener and the runnable read it through this field.
	 */
	Activity activity;
	/**
	 * A single shared callback, passed to panels opened from the launcher so they can lead back to
	 * it.
	 */
	public static final ViewCallback addCallback = new AddItemCallback();
	/**
	 * The items loaded for this instance, in file order, with entries that have no icon already
	 * filtered out.
	 */
	final ArrayList<LaunchItem> items;
	
	/* 展示界面UI：加载启动项并为每一项生成按钮 */
	public LeftMenuLauncher( Activity activity ) {
		this.activity = activity;
		// These ids must exist in the layout currently shown; if one is missing, the cast or the
		// next call fails.
		QuickLScrollView quickLScrollView = (QuickLScrollView) activity.findViewById(R.id.toplayout);
		// The label is the current note's folder label, or null when no note is open.
		quickLScrollView.setLabel( AppSettings.currentNote!=null ? AppSettings.getFolderLabel(AppSettings.currentNote.storageId) : null);
		LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.cateroot);
		// The container is cleared first so that rebuilding the launcher does not duplicate its
		// buttons.
		linearLayout.removeAllViews();
		items = loadItems(activity);
		for( final LaunchItem item:items ) {
			FrameLayout frame = new FrameLayout( this.activity );
			frame.setClickable( true );
			frame.setBackgroundResource( R.drawable.abc_list_selector_disabled_holo_light );
			frame.setOnClickListener( new LauncherItemClickListener(this,item) );
			// Every button is enabled except a type-9 item in BrowserActivity; a type-9 item in
			// FiiNote stays enabled.
			FileUtils.setViewEnabled( frame,!(this.activity instanceof BrowserActivity) || item.type!=9 );
	        ImageView imageView = new ImageView( this.activity );
			frame.addView( imageView );
			imageView.setImageDrawable(item.icon);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Sizes scale with density; at density 2.0 a button is 160×140 px with a centred 72×72
			// px icon.
			frame.setLayoutParams( new LinearLayout.LayoutParams((int)(AppSettings.density*80),(int) (AppSettings.density*70)) );
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (AppSettings.density*36), (int) (AppSettings.density*36));
			layoutParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(layoutParams);
			linearLayout.addView( frame );
		}
		activity.findViewById(R.id.catadd).setOnClickListener(new AddItemClickListener(this));
	}
	
	/* 从Item的类型获取到对应的图标 */
	public static Drawable iconForType( Activity activity,int type ) {
		// Maps each built-in type to its drawable, one branch per type.
		if( type==2 ) {
			return activity.getResources().getDrawable( R.drawable.abc_scrubber_control_off_mtrl_alpha );
		}
		else if( type==3 ) {
			return activity.getResources().getDrawable(R.drawable.abc_switch_track_mtrl_alpha);
		}
		else if( type==4 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_settings );
		}
		else if( type==5 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_account );
		}
		else if( type==6 ) {
			return activity.getResources().getDrawable( R.drawable.abc_btn_radio_to_on_mtrl_015 );
		}
		else if( type==7 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_menu );
		}
		else if( type==8 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_login );
		}
		else if( type==9 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_new_note );
		}
		else if( type==10 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_note_types );
		}
		else if( type==11 ) {
			return activity.getResources().getDrawable( R.drawable.abc_seekbar_tick_mark_material );
		}
		else if( type==12 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_select_done );
		}
		else if( type==13 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_delete );
		}
		else if( type==14 ) {
			return activity.getResources().getDrawable( R.drawable.qg_loading_8 );
		}
		else if( type==15 ) {
			return activity.getResources().getDrawable( R.drawable.launcher_gallery );
		}
		else if( type==0 ) {
			return activity.getResources().getDrawable( R.drawable.abc_action_bar_item_background_material );
		}
		// Unknown types such as 1 get null, and loadItems then drops those items.
		return null;
	}
	
	/* 把Item从数据文件中加载出来 */
	public static ArrayList<LaunchItem> loadItems( Activity activity ) {
		// If the file is missing or unreadable, the result is empty; any exception is swallowed,
		// and items parsed before it are kept.
		ArrayList<LaunchItem> result = new ArrayList<LaunchItem>();
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = activity.openFileInput("LaunchViewConfig");
			// The whole file is read into memory and parsed from a byte stream.
			byte[] data = new byte[fileInputStream.available()];
			fileInputStream.read(data);
			byte[] help = new byte[4];
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// The format is a short count, then for each item an int type and two strings, in the
			// order saveItems writes them; help is a scratch buffer reused by every read.
			short num = FileUtils.readShort(bais,help);
			// The count is read as a short, so a negative stored count means the loop runs zero
			// times.
			for( int i = 0; i<num; i++ ) {
				LaunchItem theItem = new LaunchItem();
				theItem.type = FileUtils.readInt(bais,help);
				theItem.packageName = FileUtils.readString(bais,help);
				theItem.className = FileUtils.readString(bais,help);
				// A failed icon lookup, for example a type-0 package that is no longer installed,
				// leaves the icon null.
				try {
					// 类型为0时是外部应用，图标取自该应用
					theItem.icon = theItem.type!=0?iconForType(activity,theItem.type):activity.getPackageManager().getApplicationIcon(theItem.packageName);
				}
				catch( Exception e ) {
				}
				// Items without an icon are skipped, so they drop out of the file the next time
				// saveItems runs with this list.
				if( theItem.icon!=null ) {
					result.add( theItem );
				}
			}
		}
		catch( Exception e ) {
		} finally {
			// Errors on close are ignored, and the items parsed so far are still returned.
			if( fileInputStream!=null ) {
				try {
					fileInputStream.close();
				} catch (Exception e2 ) {
				}
			}
		}
		return result;
	}

	public static void openNotePanel( final Activity activity,ViewCallback callback ) {
		// On FiiNote the note type panel is shown with the callback and NoteTypePanel fills it.
		// The browser and the calendar instead close the panel, open code "20" and ignore the
		// callback.
		if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(R.layout.note_type_panel,false,true,callback);
			new NoteTypePanel(((FiiNote)activity));
		}
		else if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("20");
		}
		else if( activity instanceof CalendarActivity ) {
			((CalendarActivity)activity).pageView.showPanel(0,false,false,null);
			((CalendarActivity)activity).openNoteUri("20");
		}
	}

	/* 保存Item到本地 */
	public static void saveItems( Activity activity,ArrayList<LaunchItem> items ) {
		// The full content is built in memory first, so the file is opened only after
		// serialization has succeeded.
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		byte[] help = new byte[4];
		FileOutputStream fileOutputStream = null;
		try {
			// The count is written as a short; a size above 32767 wraps to a negative value, which
			// loadItems reads as zero items.
			FileUtils.writeShort(outputstream,(short)items.size(),help);
			for( LaunchItem item : items ) {
				FileUtils.writeInt(outputstream,item.type,help);
				FileUtils.writeString(outputstream,item.packageName,help);
				FileUtils.writeString(outputstream,item.className,help);
			}
			// MODE_PRIVATE replaces any existing file rather than appending to it.
			fileOutputStream = activity.openFileOutput("LaunchViewConfig",Context.MODE_PRIVATE);
			fileOutputStream.write(outputstream.toByteArray());
			fileOutputStream.flush();
			// sync forces the bytes to storage before close. Any failure in this block is ignored
			// silently.
			fileOutputStream.getFD().sync();
		}
		catch( Exception e ) {
		}
		finally {
			if( fileOutputStream!=null ) {
				try {
					fileOutputStream.close();
				}
				catch( Exception e ) {
				}
			}
		}
	}

	/* 展示Reminder的设置对话框 */
	public static void showReminderDialog( Activity activity ) {
		View parent;
		boolean flag=false;
		AlarmData alarm;
		// The view returned by showPanel becomes AlarmEditor's parent, and the host's
		// scrollListener is passed as the panel callback.
		if( activity instanceof BrowserActivity ) {
			parent = ((BrowserActivity)activity).scrollLayout.showPanel(R.layout.alarm_editor,false,true, ((BrowserActivity)activity).scrollLayout.scrollListener);
		}
		else if( activity instanceof FiiNote ) {
			parent = ((FiiNote)activity).dataCache.showPanel(R.layout.alarm_editor,false,true, ((FiiNote)activity).dataCache.scrollListener );
		}
		else {
			// The calendar and other hosts get no reminder dialog.
			return;
		}
		// 当前页面已有提醒时沿用它
		if( activity instanceof FiiNote && AppSettings.currentNote!=null && NoteStorage.isNotesFolder(AppSettings.currentNote.storageId)) {
			alarm = AlarmStore.getInstance().get(AppSettings.currentNote.pageName);
			if( alarm==null ) {
				// A new alarm starts from the current time with the default settings and is tied
				// to the note's page through filePath.
				alarm = new AlarmData(Calendar.getInstance(),false,AppSettings.getSettings(activity).defaultVolume,AppSettings.getSettings(activity).defaultVibrate,AppSettings.getSettings(activity).defaultSnooze,AppSettings.getSettings(activity).defaultUnlock);
				alarm.filePath = AppSettings.currentNote.pageName;
			}
			else if( !alarm.isAfter(Calendar.getInstance()) ) {
				// The flag is true when the stored alarm is not after now; an alarm set for 9:00
				// and opened at 10:00 gives true.
				flag = true;
			}
			new AlarmEditor( activity,parent,alarm,flag );
			return;
		}
		// Every other case gets a fresh default alarm with no filePath and the flag false.
		new AlarmEditor( activity,parent,new AlarmData(Calendar.getInstance(),false,AppSettings.getSettings(activity).defaultVolume,AppSettings.getSettings(activity).defaultVibrate,AppSettings.getSettings(activity).defaultSnooze,AppSettings.getSettings(activity).defaultUnlock),false );
	}
	
	public static void openNewNoteAction( final Activity activity,ViewCallback callback ) {
		// On FiiNote the editor settings panel is shown with the callback and LeftMenuPanel4 fills
		// it; elsewhere code "17" is opened.
		if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(R.layout.editor_settings_panel,false,true,callback);
			new LeftMenuPanel4( (FiiNote)activity );
		}
		else if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("17");
		}
		else if( activity instanceof CalendarActivity ) {
			((CalendarActivity)activity).pageView.showPanel(0,false,false,null);
			((CalendarActivity)activity).openNoteUri("17");
		}
	}
	
	/* 展示启动栏：打开启动栏面板并生成按钮 */
	public static void launch( final Activity activity,ViewCallback callback ) {
		// The panel is shown before construction because the constructor looks up the panel's
		// views by id.
		if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(R.layout.launcher_panel,false,true,callback);
		}
		else if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(R.layout.launcher_panel,false,true,callback);
		}
		else if( activity instanceof CalendarActivity ) {
			((CalendarActivity)activity).pageView.showPanel(R.layout.launcher_panel,false,true,callback);
		}
		else {
			// Other hosts return before construction, since the views the constructor needs would
			// not be there.
			return;
		}
		new LeftMenuLauncher(activity);
	}

	public static void openSettingsPanel( Activity activity ) {
		// The browser opens code "3", FiiNote runs searchNotes, and the calendar gets nothing.
		if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("3");
		}
		else if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(0,false,false,null);
			((FiiNote)activity).searchNotes();
		}
	}
	
	public static void openNewFolderAction(final Activity activity, ViewCallback callback) {
		// On FiiNote the new folder panel is shown with the callback and NewFolderPanel fills it;
		// elsewhere code "18" is opened.
		if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(R.layout.new_folder_panel,false,true,callback);
			new NewFolderPanel((FiiNote)activity);
		}
		else if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("18");
		}
		else if( activity instanceof CalendarActivity ) {
			((CalendarActivity)activity).pageView.showPanel( 0,false,false,null );
			((CalendarActivity)activity).openNoteUri("18");
		}
	}
	
	public static void openSearchPanel( Activity activity ) {
		// The browser opens code "5", and FiiNote shows its section choice dialog; the calendar
		// gets nothing.
		if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("5");
		}
		else if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(0,false,false,null);
			((FiiNote)activity).sectionValues.showChoiceDialog();
		}
	}
	
	public static void openNewTaskAction( final Activity activity,ViewCallback callback ) {
		// On FiiNote the reading settings panel is shown with the callback and
		// ReadingSettingsPanel fills it; elsewhere code "19" is opened.
		if( activity instanceof FiiNote ) {
			((FiiNote)activity).dataCache.showPanel(R.layout.reading_settings_panel,false,true,callback);
			new ReadingSettingsPanel((FiiNote)activity);
		}
		else if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("19");
		}
		else if( activity instanceof CalendarActivity ) {
			((CalendarActivity)activity).pageView.showPanel( 0,false,false,null );
			((CalendarActivity)activity).openNoteUri("19");
		}
	}
	
	public static void openTagPanel( Activity activity ) {
		// The browser opens code "4", and FiiNote calls pickFileWithFlag(4,false); the calendar
		// gets nothing.
		if( activity instanceof BrowserActivity ) {
			((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
			((BrowserActivity)activity).openNoteLink("4");
		}
		else {
			if( activity instanceof FiiNote ) {
				((FiiNote)activity).dataCache.showPanel(0,false,false,null);
				((FiiNote)activity).sectionValues.pickFileWithFlag( 4 ,false);
			}
		}
	}
	
}
