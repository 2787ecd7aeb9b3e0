/*
 * Hosts the calendar screen: it prepares note storage, builds the calendar page and its side
 * panels, and routes keys, context menus, back presses, alarm links and activity results to the
 * matching helpers. onCreate tries to open storage, and only when that returns 0 does it measure
 * the screen, pick the theme and call initContentView. initContentView is also called again after
 * an orientation flip. onResume either continues normally, shows a dialog for the failure code, or
 * hands off to FiiNote. Every path that leaves for another activity first calls onDismissed to
 * recycle the shared bitmaps, and onDestroy repeats that call.
 */
package com.selrara.fiinote.calendar;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.loader.R;

import com.selrara.fiinote.alarm.AlarmAlert;
import com.selrara.fiinote.alarm.AlarmScheduler;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.brush.ColorItem;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.calendar.month.MonthSelector;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.category.CategoryFragment;
import com.selrara.fiinote.commonviews.GuideController;
import com.selrara.fiinote.commonviews.LockScreenController;
import com.selrara.fiinote.commonviews.OnLockDismissListener;
import com.selrara.fiinote.commonviews.DrawerController;
import com.selrara.fiinote.commonviews.ScrollFrameLayout;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.EditorDefaults;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ActionPanel;
import com.selrara.fiinote.leftmenu.AlarmEditor;
import com.selrara.fiinote.preview.PreviewCache;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.FixedFolders;
import com.selrara.fiinote.storage.LockStore;
import com.selrara.fiinote.storage.NavHelper;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.restore.BackupRestore;
import com.selrara.fiinote.util.DateFormatter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.InputState;
import com.selrara.fiinote.util.PanelHost;

import java.util.Calendar;

public class CalendarActivity extends Activity implements OnLockDismissListener, PanelHost
{
	// Transient rendering / view scratch state
	public Bitmap cacheBitmap;
	public CalendarPageView pageView;
	public boolean unlocking;
		
	public ColorPickerPrefs colorPicker;

	public int state=0;
	public boolean dragging;
	
		
	public final PageBitmaps bitmapCache = new PageBitmaps();
			
	public ColorItem preferences= ColorPickerBinder.pen;
			
	public final MonthSelector monthSelector=new MonthSelector(this);
	
	public final AlarmScheduler alarmScheduler=new AlarmScheduler(this);
			
	public boolean darkTheme;
	
		
	public int maxFlingVelocity;
	public int touchSlop;
	public VelocityTracker velocityTracker;
	/**
	 * Set in onCreate to 25 and 400 density-scaled pixels; with density 2 they are 50 and 800
	 * pixels.
	 */
	public int touchMoveThreshold,flingDistance;
	public int themeColor;
	public final PreviewCache memoryManager=new PreviewCache();
	
	public CategoryFragment leftMenu2=new CategoryFragment(this);
	public final DrawerController touchHandler=new DrawerController(this);
	public final GuideController gestureHandler=new GuideController(this);
	
	public final LockScreenController menuController=new LockScreenController(this);
	
	public FrameLayout tabModeLayout;
	
	/**
	 * True from onCreate until the first onResume finishes, so that resume skips the storage
	 * re-init and the monthData reload.
	 */
	private boolean firstResume;
	
	private KeyguardManager keyguardManager;
	
	public CalendarController controller;
	
	/**
	 * Static, so every instance reads the orientation seen by the last onCreate or
	 * onConfigurationChanged; onConfigurationChanged compares against it to decide whether to
	 * rebuild the layout.
	 */
	public static boolean isLandscape;
	
	private BroadcastReceiver screenOffReceiver;
	
	/**
	 * Result of NoteStorage.initStorage: 0 means storage is ready, and any other value is handled
	 * in onResume.
	 */
	private int launchResult;
	private AlarmAlert alarmTask;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
			
		StoragePaths.initDirs(this);
		
		
		Log.d("FreeNote", "CalendarActivity onCreate");
		firstResume=true;
		
		// When initialisation fails, only an empty view is set; the controllers, receiver and
		// bitmaps stay uncreated, and onResume deals with the code.
		launchResult=NoteStorage.initStorage(this,false);
		
		if(launchResult!=0)
		{
			setContentView(new View(this));
		}
		else
		{
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			
			// The enter animation is suppressed unless the activity was started as a new task.
			if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK)!=Intent.FLAG_ACTIVITY_NEW_TASK)
			overridePendingTransition(0, 0);
			ViewConfiguration viewconfiguration = ViewConfiguration.get(this);
			touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(viewconfiguration);
			touchMoveThreshold= (int)(AppSettings.density*25.0f);
			flingDistance= (int)(AppSettings.density*400.0f);
			maxFlingVelocity=viewconfiguration.getScaledMaximumFlingVelocity();
		
			cacheBitmap=Bitmap.createBitmap((int)(AppSettings.scale*200),(int)(AppSettings.scale*200),Bitmap.Config.ARGB_8888);
			EditorDefaults.getInstance().apply(this,100);
			
			colorPicker=new ColorPickerPrefs(this);
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
			// This must come before setContentView, which initContentView calls a few lines below;
			// Android rejects window features requested after content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			
			
			// The dark theme is chosen when the current template's penStyle is 1, and ThemePaints
			// is switched to match before any view is inflated.
			darkTheme=TemplateStore.getInstance().findTemplate(AppFormats.getInstance().templateName, null).penStyle==1;
			ThemePaints.applyTheme(darkTheme);
				
			themeColor=ThemePaints.resolveColor(colorPicker.getColor());
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
		
			AppSettings.displayWidth = AppSettings.screenWidth = metrics.widthPixels;
			AppSettings.displayHeight = AppSettings.screenHeight = metrics.heightPixels;
				
			isLandscape=AppSettings.screenWidth>AppSettings.screenHeight;
			
			initContentView();
			
			// The receiver is registered only on this success path; onDestroy unregisters it only
			// when it is non-null.
			screenOffReceiver = new ScreenOffReceiver(this);
			registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		
		// While the drawer, the guide or the lock screen is up, keys go straight to the default
		// handling, so search and menu do nothing here.
		if(touchHandler.isOpen() || gestureHandler.isShowing() || menuController.isVisible())
		{
			return super.dispatchKeyEvent(event); 
		}
		
		int code=event.getKeyCode();
		boolean r;

		if(code == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			leftMenu2.hide(true);
			View view=pageView.showPanel(R.layout.action_panel,true,true, pageView.scrollListener);
			new ActionPanel(this,view,0,null,0,0,null);
			r=true;
		}
		else if(code == KeyEvent.KEYCODE_MENU && event.getAction()==KeyEvent.ACTION_DOWN)
		{
			r=true;
			pageView.togglePanel(true);
			leftMenu2.hide(true);
			// Switching to mode 0 and then back to the current mode makes the controller re-apply
			// that mode.
			controller.setMode(0);
			controller.setMode(controller.views.mode);
		}
		else
		r=super.dispatchKeyEvent(event);
		 
		return r;
		
	}
	
	
	/**
	 * Builds or rebuilds the whole page. It first drops the category panel's search frame and rows
	 * and detaches the drawer, guide and lock controllers so that none of them keeps views from
	 * the layout being replaced.
	 */
	private void initContentView()
	{
		leftMenu2.searchFrame=null;
		leftMenu2.rowBuilder.rows.clear();
		gestureHandler.release();
		touchHandler.detachView();
		menuController.detachView();
		
		View view=ViewInflater.inflate(this, R.layout.layout_pageraddview);
		if(Build.VERSION.SDK_INT >= 11)
		{
			// Software layers on API 11 and above; older releases have no layer types.
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		
		
		setContentView(view);
		if(isLandscape)
		{
			View rightIcon=findViewById(R.id.right_icon);
			if(rightIcon!=null)
			{
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)rightIcon.getLayoutParams();
				// In landscape the right icon takes the screen height as its width.
				params.width=AppSettings.screenHeight;
				rightIcon.setLayoutParams(params);
			}
			
		}
		
		tabModeLayout=(FrameLayout)findViewById(com.wallet.univer.R.id.tabMode);
		
		pageView=(CalendarPageView)findViewById(com.wallet.univer.R.id.parentPanel);
		
		
		int year=-1,month=0,date=0;
		Intent intent=this.getIntent();
		// The intent's MONTH is zero-based like Calendar.MONTH, since month+1 is passed to
		// toDateKey. A missing YEAR, or no intent at all, falls back to today's year, month and
		// day.
		if(intent!=null)
		{
			year=intent.getIntExtra("YEAR", -1);
			month=intent.getIntExtra("MONTH", -1);
			date=intent.getIntExtra("DATE", -1);
		}
		if(year==-1)
		{
			Calendar calendar=Calendar.getInstance();
			year=calendar.get(Calendar.YEAR);
			month=calendar.get(Calendar.MONTH);
			date=calendar.get(Calendar.DATE);
		}
		
		CalendarController newController=new CalendarController(this,pageView);
		newController.selectDate(DateFormatter.toDateKey(year, month+1, date), false);

		leftMenu2.reload();
	}
	
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		Log.d("FreeNote", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		
		// The layout is rebuilt only when the orientation actually flips. Before rebuilding, the
		// left panel's visibility is recorded so it can be reopened afterwards, and the lock check
		// runs again on the new views.
		boolean isLandscape2=(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE);
		if(isLandscape!=isLandscape2)
		{
			
			 DisplayMetrics metrics = getResources().getDisplayMetrics();
			 AppSettings.displayWidth = AppSettings.screenWidth = metrics.widthPixels;
			 AppSettings.displayHeight = AppSettings.screenHeight = metrics.heightPixels;
			
			isLandscape=AppSettings.screenWidth>AppSettings.screenHeight;
			
			boolean leftMenuVisible=leftMenu2.isVisible();
			
			initContentView();
			
			if(leftMenuVisible)
			{
				leftMenu2.showWithFlag("##calendar/", true, false);
			}
			LockStore.tryUnlock(this,"##calendar/");
		}
	}
	
	public final void showContextMenu()
	{
		View view=pageView.showPanel(R.layout.action_panel,true,true, pageView.scrollListener);
		new ActionPanel(this,view,0,null,0,0,null);
	}
	
	
	public final InputState dataSource=new InputState(new CalendarInputCallback(this));
	
	@Override
	public final InputState getInputState()
	{
		return dataSource;
	}
	
	
	
	public final LockStore dataRefresher=new LockStore(this);
	
	public final FixedFolders loader=new FixedFolders(this);
	
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Item ids 25 and 26 here are the ones onContextItemSelected switches on. The header shows
		// the selected date in the app's date pattern.
		menu.clear();
		if(v==leftMenu2.searchFrame)
		{
			leftMenu2.menuHandler.createContextMenu(menu);
		}
		else
		{
			menu.setHeaderTitle(DateFormat.format(AppFormats.datePattern, controller.getSelectedDate().getTime()).toString());
			menu.add(0,25,0,R.string.open_date);
			menu.add(0,26,0,R.string.options_label);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		
		boolean r=true;
		// The category panel's handler gets first claim on every item; the ids below are handled
		// only when it declines.
		if(leftMenu2.menuHandler.onItemSelected(item.getItemId()))
		{
			
		}
		else switch(item.getItemId())
		{
		case 25:
			controller.views.calendarView.openSelectedDate(true);
			break;
		case 26:
			controller.views.calendarView.showSettings();
			break;
		default:
			r=super.onContextItemSelected(item);
			break;
		}
		return r;
	}
	
	
	@Override
	public void onBackPressed()
	{
		// Back closes one layer at a time, in this order: lock screen, shown panel, left menu,
		// then controller modes. It leaves via NavHelper only when hideModes reports that nothing
		// was hidden.
		if(menuController.isVisible())
		{
			menuController.onBackPressed();
		}
		else if(pageView.isPanelShown())
		{
			pageView.togglePanel(false);
		}
		else if(leftMenu2.isVisible())
		{
			leftMenu2.hide(true);
		}
		else if(!controller.hideModes())
		{
			NavHelper.navigateBack(this);
		}
		

	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		FileUtils.handlePermissions(this, grantResults);
	}
	
	/**
	 * Dismisses any earlier alert first, so at most one AlarmAlert belongs to this activity.
	 */
	public final void showAlarm(String noteUuid)
	{
		if(alarmTask!=null)
			alarmTask.dismiss();
		alarmTask=new AlarmAlert(this, noteUuid);
		alarmTask.show();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The normal path runs when onCreate succeeded and either this is the first resume or a
		// fresh initStorage returns 0. A failed re-init stores its code in launchResult, which
		// then selects one of the two branches below.
		if(launchResult==0 && (firstResume || (launchResult=NoteStorage.initStorage(this,false))==0))
		{
			
			if(controller.monthData!=null && !firstResume)
			{
				if(!controller.monthData.load(this))
				{
					Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
					
				}
			}
			
			firstResume=false;

			alarmScheduler.start();
			LockStore.tryUnlock(this,"##calendar/");

			// The intent URI decides what the resume does. Without a URI only the alarm store is
			// refreshed. A scheme that is neither alarm scheme is a command link. An alarm scheme
			// carries the note uuid as its host.
			Uri uri=this.getIntent().getData();
			
			if(uri==null)
			{
				AlarmStore.update(this);
			}
			else if(!"fiinote_alarm".equals(uri.getScheme()) && !"fiinote_snooze_alarm".equals(uri.getScheme()))
			{
				String host=uri.getHost();
				try
				{
					// host "1" opens the editor for a new alarm
					if("1".equals(host))
					{
						View view=pageView.showPanel(com.wallet.univer.R.layout.alarm_editor,true,true, pageView.scrollListener);
						AlarmData alarmData=new AlarmData(Calendar.getInstance(),false,
								AppSettings.get(this).defaultVolume
								,AppSettings.get(this).defaultVibrate
								,AppSettings.get(this).defaultSnooze
								,AppSettings.get(this).defaultUnlock
									);
						new AlarmEditor(this,view, alarmData, false);
					}
				}
				catch(Exception e)
				{
					
				}
				AlarmStore.update(this);
			}
			else
			{
				String noteUuid=uri.getHost();

				AlarmData alarmData = AlarmStore.getInstance().findByKey(noteUuid);
				
				if(alarmData!=null && alarmData.unlock)
				{
					Log.d("FreeNote", "auto unlock reason: alarm auto unlock");
					
					// On API 16 and above a secure keyguard only lets the window show over the
					// lock, while a non-secure locked keyguard is dismissed. Older releases add
					// both flags at once.
					if(keyguardManager.inKeyguardRestrictedInputMode())
					{
						if(Build.VERSION.SDK_INT>=16)
						{
							if(keyguardManager.isKeyguardSecure())
							{
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
							}
							else if(keyguardManager.isKeyguardLocked())
							{
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
							}
						}
						else
						{
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
						}
					}
				}
				
				// The navigation stack is cleared before the alert shows. Because the intent keeps
				// this URI until onNewIntent replaces it, the alert is shown again on each later
				// resume.
				NavHelper.clearStack();
				showAlarm(noteUuid);
			}
			
		}
		else if(launchResult>=0 && launchResult!=6)
		{
			DialogUtils.showConfirmDialog(this, launchResult);
		}
		else
		{
			Intent intent=new Intent(this, FiiNote.class);
			intent.putExtra("RUN_SELF",true);
			
			startActivity(intent);
			
			this.onDismissed();
			finish();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		
		// The input state is stopped, cleared and refreshed, the alarm scheduler stopped and the
		// alert closed on every pause, so none of them outlives the visible window; onResume
		// starts the scheduler again.
		dataSource.stop();
		dataSource.clear();
		dataSource.refresh(true,false);
		alarmScheduler.stop();
		
		if(alarmTask!=null)
		{
			alarmTask.dismiss();
			alarmTask=null;
		}
		
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The null check covers launches where storage failed and no receiver was registered.
		if(screenOffReceiver!=null)
		{
			unregisterReceiver(screenOffReceiver);
			screenOffReceiver=null;
		}
		onDismissed();
		Log.d("FreeNote", "CalendarActivity onDestroy");
	}
	
	/**
	 * Returns false when the target year and month are already shown. Otherwise it posts a
	 * MonthChangeRunnable 180 ms later with the target date and the current year and month, and
	 * returns true. For example, with the same year shown but another month requested, it posts
	 * and returns true.
	 */
	public boolean changeDate(int year,int month,int selectedday)
	{
		int currentYear=controller.views.year;
		int currentMonth=controller.views.month;
		if(currentYear!=year || currentMonth!=month)
		{
			int cx=controller.views.year;
			int cy=controller.views.month;
			pageView.postDelayed(new MonthChangeRunnable(this,year,month,selectedday,cx,cy), 180);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replacing the stored intent lets the next onResume read the new URI.
		setIntent(intent);
	}
	
	/**
	 * Frees the preview cache and recycles the scratch bitmap and both page bitmaps. Fields are
	 * nulled after recycling, so repeated calls, from a navigation method and later from
	 * onDestroy, recycle nothing twice.
	 */
	@Override
	public final void onDismissed()
	{
		memoryManager.disable();
		if(cacheBitmap!=null)
		{
			cacheBitmap.recycle();
			cacheBitmap=null;
		}
		PageBitmaps bitmapCache=this.bitmapCache;
		if(bitmapCache.first!=null)
		{
			bitmapCache.first.recycle();
			bitmapCache.first=null;
		}
		if(bitmapCache.second!=null)
		{
			bitmapCache.second.recycle();
			bitmapCache.second=null;
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 16-18: alarm editor, 20-22: backup export, 19: restore
		if(leftMenu2.menuHandler.onActivityResult(requestCode, resultCode, data))
		{
			
		}
		else if(requestCode==17 || requestCode==16 || requestCode==18)
		{
			AlarmEditor.onActivityResult(this,requestCode, resultCode, data);
		}
		else if(20==requestCode || 22==requestCode || 21==requestCode)
		{
			if(resultCode==Activity.RESULT_OK && data!=null)
			{
	        	String path=data.getStringExtra("RESULT_PATH");
	        	
	        	if(path!=null)
	        	{
	        		AppSettings.setLastBackupPath(path);				
					// Maps request codes 20, 21 and 22 to export kinds 1, 2 and 3.
					BackupRestore.exportBackup(this, path, requestCode-20+1);
					
	        	}
			}
		}
		
		else if(19==requestCode)
		{
			if(resultCode==Activity.RESULT_OK && data!=null)
			{
	        	String path=data.getStringExtra("RESULT_PATH");
	        	
	        	if(path!=null)
	        	{
					BackupRestore.restoreFile(this, path);
	        	}
			}
		}
	}


	/**
	 * Animates a scroll of the width minus scrollX plus 25 scaled units, which leaves the page 25
	 * units past a full width. With width 1080, scrollX 100 and scale 2, the distance is 1030. The
	 * page-switch runnable is posted at 180 ms, before the 250 ms animation ends.
	 */
	public void scrollToNextPage() {
		View parentPanel=pageView;
    	int scrollX=parentPanel.getScrollX();
    	((ScrollFrameLayout)parentPanel).animateScrollByDuration(scrollX,(int) (parentPanel.getWidth()-scrollX+AppSettings.scale*25),250);
    			
    	parentPanel.postDelayed(new NextPageRunnable(this), 180);
    	
	}

	/**
	 * Saves any clipboard candidate, pushes a copy of the current intent so navigation can come
	 * back here, frees bitmaps, records the note path and then replaces this activity with
	 * FiiNote.
	 */
	public void openEditor(String path)
	{
		String text=ImportDialog.getClipboardCandidate(this,true);
		if(text!=null)
			AppSettings.setClipboardText(text);
		
		Intent intent=getIntent();
		if(intent!=null)
		{
			NavHelper.push(intent.cloneFilter(),3,1);
		}
		onDismissed();
		AppSettings.setCurrentNote(path);
		Intent newIntent=new Intent(CalendarActivity.this,FiiNote.class);
		newIntent.putExtra("RUN_SELF",true);
		startActivity(newIntent);
		
		finish();

	}
	public void openBrowser(boolean b) {
		String text=ImportDialog.getClipboardCandidate(this,true);
		if(text!=null)
			AppSettings.setClipboardText(text);
		// With b true the navigation stack is reset to a single null entry; otherwise the current
		// intent is pushed as a return point.
		if(b)
		{
			NavHelper.clearStack();
			NavHelper.push(null,5,2);

		}
		else
		{
			Intent intent=getIntent();
			if(intent!=null)
			{
				NavHelper.push(intent.cloneFilter(),3,2);
			}
		}
		onDismissed();
		Intent newIntent=new Intent(CalendarActivity.this,BrowserActivity.class);
		startActivity(newIntent);
		
		finish();
	}

	/**
	 * Selects the date from getStartDate with the animated flag; selectPreviousDate does the same
	 * with getEndDate.
	 */
	public void selectNextDate()
	{
		int []m=controller.getStartDate();
		controller.selectDate( DateFormatter.toDateKey(m[0],m[1],m[2]), true);
	}
	public void selectPreviousDate()
	{
		int []m=controller.getEndDate();
		controller.selectDate( DateFormatter.toDateKey(m[0],m[1],m[2]), true);
		
	}

	/**
	 * The mirror of scrollToNextPage: the distance ends the scroll at minus the width minus 15
	 * scaled units, and PreviousPageRunnable is posted at 180 ms.
	 */
	public void scrollToPreviousPage() {
		View parentPanel=pageView;
    	int scrollX=parentPanel.getScrollX();
    			
    	((ScrollFrameLayout)parentPanel).animateScrollByDuration(scrollX,(int) (-parentPanel.getWidth()-scrollX-AppSettings.scale*15),250);
    	parentPanel.postDelayed(new PreviousPageRunnable(this), 180);
	}

	/**
	 * Like openEditor, but FiiNote receives the note as a fiinote_open URI with the uuid as host
	 * instead of a stored path.
	 */
	public void openNoteUri(String uuid) {
		String text=ImportDialog.getClipboardCandidate(this,true);
		if(text!=null)
			AppSettings.setClipboardText(text);
		

		Intent intent=getIntent();
		if(intent!=null)
		{
			NavHelper.push(intent.cloneFilter(),3,1);
		}
		onDismissed();
		Intent newIntent=new Intent(CalendarActivity.this,FiiNote.class);
		newIntent.putExtra("RUN_SELF",true);
		newIntent.setData(Uri.parse("fiinote_open://"+uuid));
		startActivity(newIntent);
		
		finish();
	}

}
