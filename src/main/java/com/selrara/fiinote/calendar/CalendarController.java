/*
 * Drives one calendar page. The constructor looks up the page's widgets into a CalendarViews
 * holder, hooks one TouchHandler to the tappable ones, applies the theme and enters the starting
 * mode. selectDate loads a month's CalendarNote from the date map it is given, then fills the
 * month grid, the date label, the month bar and the hourly task list that buildCells puts together
 * from notes, archived notes and alarms. setMode switches between mode 0, which shows the progress
 * bar and restarts the data source, and modes 1 and 2, which differ by the calendar view's layout.
 * onClick routes taps from TouchHandler, and activity.bitmapCache keeps rendered neighbouring
 * months until its flags are cleared.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.browser.BrowserActivity;
import static com.selrara.fiinote.brush.ColorRegistry.ColorPickerBinder;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.MenuItemListener;
import com.selrara.fiinote.commonviews.PopupList;
import com.selrara.fiinote.commonviews.SelectionAdapter;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.dialog.SpinnerDialog;
import com.selrara.fiinote.leftmenu.LeftMenuList;
import com.selrara.fiinote.nm.FavNotifier;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.CalendarNote;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.TemplateStore;
import com.selrara.fiinote.storage.ThemePaints;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.notes.NoteFileHeader;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class CalendarController {

	/**
	 * Notes of the loaded month, replaced on each selectDate, which shows a toast but keeps going
	 * when loading fails.
	 */
	public CalendarNote monthData;

	/**
	 * Widget references plus the selected year, 0-based month and day; other classes in the
	 * package read and write it directly.
	 */
	public CalendarViews views;
	final CalendarActivity activity;
	/**
	 * Receives the delayed message 1 that scheduleRefresh posts.
	 */
	private final Handler handler = new RefreshHandler(this);

	/**
	 * Date map given to selectDate: key 1 is the date it loads, and keys 0 and 2 are read by
	 * getStartDate and getEndDate; each value lists year, 1-based month and day.
	 */
	private HashMap<Integer, ArrayList<Integer>> dateRange;

	/**
	 * Adapter of the task list; it stays null until the first selectDate, selectDay or
	 * reloadCells, which is why applyTheme tests it.
	 */
	private TaskAdapter adapter;

	/**
	 * Row to scroll the task list to; buildCells writes it as a side effect and callers read it
	 * right after.
	 */
	private int selectedIndex;

	public CalendarController(Context context, CalendarPageView page) {

		// The context must be the CalendarActivity itself; any other context fails this cast with
		// a ClassCastException.
		this.activity = (CalendarActivity) context;
		this.views = new CalendarViews();
		// One listener serves all tappable widgets and turns their presses into onClick or
		// long-press calls on this controller.
		final TouchHandler touchHandler = new TouchHandler(this);

		views.headerText = (SimpleTextView) page.findViewById(R.id.docName);
		views.headerText.applyItalic();
		views.calendarView = (CalendarView) page.findViewById(R.id.packed);
		activity.registerForContextMenu(views.calendarView);
		views.calendarView.setLongClickable(false);

		views.screenImage = (ImageView) page.findViewById(R.id.screen);
		views.screenImage.setOnTouchListener(touchHandler);
		views.dateText = (CalendarTextView) page.findViewById(R.id.dateInfo);
		views.dateText.setOnTouchListener(touchHandler);
		views.toggleIcon = (ImageView) page.findViewById(R.id.menuToggle);
		views.toggleIcon.setOnTouchListener(touchHandler);

		views.calendarContainer = (LinearLayout) page
				.findViewById(R.id.tabModeLayout);

		// The month bar is created here but not attached; showPanel adds it and detachView removes
		// it.
		views.sideView = new MonthBar(activity);
		views.taskList = (TaskListView) page.findViewById(R.id.todoList);

		views.progressBar = (LinearLayout) page
				.findViewById(R.id.progress_circular);
		views.actionMenuBar = (LinearLayout) page
				.findViewById(R.id.action_menu_presenter);
		views.addButton = (AddBtn) views.actionMenuBar.findViewById(androidx.fragment.R.id.right);
		views.radioIcon = (ImageView) page.findViewById(R.id.radio);
		views.addButton.setOnTouchListener(touchHandler);
		views.radioIcon.setOnTouchListener(touchHandler);

		views.titleText = (UnderlineTextView) page.findViewById(R.id.parent);
		views.titleText.setStrokeWidth(AppSettings.scale * 3.f);
		views.titleText.setOnTouchListener(touchHandler);
		views.percentText = (TextView) page.findViewById(R.id.percent);
		views.percentText.setOnTouchListener(touchHandler);
		
		views.scrollUpText = (TextView) page.findViewById(R.id.scrollIndicatorUp);
		views.scrollUpText.setOnTouchListener(touchHandler);
		
		views.prevButton = (ImageView) page.findViewById(R.id.mapmode);
		views.prevButton.setOnTouchListener(touchHandler);
		views.nextButton = (ImageView) page.findViewById(R.id.goto_google);
		views.nextButton.setOnTouchListener(touchHandler);

		views.sideBackground = (BgView) page
				.findViewById(androidx.loader.R.id.right_side);

		views.horizontalProgress = (RelativeLayout) page.findViewById(R.id.progress_horizontal);

		// Runs before any adapter exists, hence the null check on adapter inside applyTheme.
		applyTheme();

		// A saved mode 1 restarts as mode 2. Setting state to -2 first keeps setMode's equal-state
		// early return from skipping setup, and since -2 is neither 1 nor 2, setMode takes its
		// non-toggling path.
		int s = activity.state;
		if (s == 1)
			s = 2;
		activity.state = -2;
		// Clearing the flags drops both cached page pictures.
		activity.bitmapCache.count = 0;
		setMode(s);

	}

	/**
	 * Sums getLeft up the parent chain until a parent that is not a View, giving the x offset
	 * within the view hierarchy's root; scroll offsets and translations are not subtracted.
	 * Example: a view at left 10 inside a layout at left 40 inside a root at 0 gives 50.
	 */
	private static int getAbsoluteLeft(View v) {
		int x = v.getLeft();
		ViewParent p;
		while ((p = v.getParent()) != null) {
			if (p instanceof View) {
				v = (View) p;
				x += v.getLeft();
			} else
				return x;
		}
		return x;
	}

	/**
	 * Enables each month arrow only when the activity's month selector has a month on that side.
	 */
	final void refreshIcons() {
		if (views.prevButton == null || views.nextButton == null)
			return;
		FileUtils.setViewEnabled(views.prevButton, activity.monthSelector.hasPrevious());
		FileUtils.setViewEnabled(views.nextButton, activity.monthSelector.hasNext());
	}

	/**
	 * Makes the pen binder the active colour target and sets its width to the pen-width setting
	 * divided by 1.7, so a setting of 17 gives 10.
	 */
	private void applyLayoutSize() {
		activity.preferences = ColorPickerBinder.pen;
		ColorPickerBinder.pen.setWidth(AppSettings.getInstance(null).penWidth / 1.7f);
	}

	/**
	 * Builds the rows for the selected day. Each hour 0–23 gets one row, except that an hour with
	 * alarms is replaced by its alarm rows, and the notes and archived notes for the day go in
	 * front. Example with alarms at 9, 9 and 14: there are two distinct hours, so 24 − 2 + 3 = 25
	 * rows.
	 */
	private ListEntry[] buildCells() {
		int year = views.year;
		NoteEntry[] n = NoteStorage.getNotesStore().find(year, views.month,
				views.day);
		NoteEntry[] a = NoteStorage.getArchiveStore().find(year, views.month,
				views.day);
		// The selection and the scan position over the alarms start over on every build.
		selectedIndex = 0;
		int ikat = 0;
		AlarmData[] x = AlarmStore.getInstance().getAlarms(year, views.month, views.day);
		int f = -1;
		// When the selected day is today, f holds the current hour so the list can open there;
		// otherwise f stays -1 and the first alarm row is chosen instead.
		if (views.hasEntries(views.day)) {
			f = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		}
		int newLen = 0;
		// bit mask of the hours that have alarms
		int q = 0;
		// Each distinct hour below 24 sets one bit in q and is counted once; alarms at hour 24 or
		// above set no bit and are appended after the hour rows.
		for (int i = 0; i < x.length; i++) {
			int s = 0;
			int sec = x[i].hour;
			if (sec < 24) {
				s = 1 << sec;
				if ((q & s) != s) {
					q |= s;
					newLen++;
				}
			}
		}
		// Array size is the hours without alarms plus every alarm.
		newLen = 24 - newLen;
		newLen += x.length;
		ListEntry[] newland = new ListEntry[newLen];
		int frab = 0;
		// Alarms land under their hour only while they come in hour order: the inner loop takes
		// alarms from ikat while they match i, and any left over are added by the loop after this
		// one.
		for (int i = 0; i < 24; i++) {
			// For today, the current hour's first row is selected, even when that hour is shown as
			// alarms. Example: with alarms at 9 and 9 at ten o'clock, hours 0–8 fill rows 0–8 and
			// the alarms fill rows 9 and 10, so hour 10 is row 11.
			if (f != -1 && f == i) {
				selectedIndex = frab;
			}
			int s = 1 << i;
			if ((q & s) != s) {
				newland[frab++] = new ListEntry(i);
			} else {
				while (ikat < x.length && x[ikat].hour == i) {
					// When the day is not today, the first alarm row is taken; a first alarm at
					// row 0 leaves the value 0, which is the same row.
					if (f == -1 && selectedIndex == 0)
						selectedIndex = frab;
					newland[frab++] = new ListEntry(x[ikat++]);
				}
			}
		}
		while (ikat < x.length) {
			if (f == -1 && selectedIndex == 0)
				selectedIndex = frab;
			newland[frab++] = new ListEntry(x[ikat++]);
		}

		// Notes from both stores come first, marked with true, and the selection goes back to the
		// top row.
		if (n.length + a.length != 0) {
			newLen = newland.length;
			ListEntry[] is = new ListEntry[n.length + a.length + newLen];
			int i = 0;
			for (; i < n.length; i++) {
				is[i] = new ListEntry(n[i], true);
			}
			for (; i < n.length + a.length; i++) {
				is[i] = new ListEntry(a[i - n.length], true);
			}
			if (newLen > 0)
				System.arraycopy(newland, 0, is, i, newLen);
			newland = is;
			selectedIndex = 0;
		}
		return newland;
	}

	/**
	 * Cancels any running animation on the month bar before taking the bar off its parent; with no
	 * parent, only the animation is cancelled.
	 */
	final void detachView() {
		MonthBar sideView = views.sideView;
		Animation anim = sideView.getAnimation();
		if (anim != null) {
			anim.cancel();
		}
		final ViewParent parent = sideView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(sideView);
		}
	}

	/**
	 * Redraws the grid and the list and resets the date label, which takes todayColor only when
	 * the selected day is today.
	 */
	public final void refreshHeader() {
		views.calendarView.invalidate();
		views.taskList.invalidateViews();

		Calendar now = Calendar.getInstance();
		now.set(views.year, views.month, views.day);
		views.dateText.setText(DateFormat.format(AppFormats.dateFormat, now.getTime())
				.toString());
		views.dateText
				.setTextColor(views.hasEntries(views.day) ? AppSettings
						.getInstance(null).todayColor : ThemePaints.defaultColor);

	}

	/**
	 * Changes only the day within the loaded month: the label and the task list are rebuilt, while
	 * the month data and the grid are left as they are.
	 */
	public final void selectDay(int day) {
		views.day = day;
		Calendar now = Calendar.getInstance();
		now.set(views.year, views.month, views.day);
		views.dateText.setText(DateFormat.format(AppFormats.dateFormat, now.getTime())
				.toString());
		views.dateText
				.setTextColor(views.hasEntries(views.day) ? AppSettings
						.getInstance(null).todayColor : ThemePaints.defaultColor);
		// The row typeface comes from the caption of the current template, as in applyTheme.
		adapter = new TaskAdapter(activity, buildCells(), AppSettings
				.getTypeface(TemplateStore.getInstance()
						.findTemplate(AppFormats.getInstance().templateName, null).caption));
		views.taskList.setAdapter(adapter);
		views.taskList.setSelection(selectedIndex);

	}

	/**
	 * Routes a tap from TouchHandler by comparing the view with each known widget; any other view
	 * goes to showMenu, which acts only on toggleIcon.
	 */
	public final void onClick(View v) {

		if (v == views.screenImage) {
			applyLayoutSize();
			setMode(2);
		} else if (v == views.dateText) {
			activity.leftMenu2.showWithFlag("##calendar/", true, true);
		} else if (v == views.addButton) {
			setMode(0);
		} else if (v == views.radioIcon) {
			activity.openContextMenu(views.calendarView);
		} else if (v == views.titleText) {
			// A tap on the title while the other binder is active only switches back to the pen; a
			// tap while the pen is already active opens the colour picker with the theme colour
			// and alpha 255.
			if (activity.preferences == ColorPickerBinder.current) {
				resetTitleColor();
			} else {
				activity.pageView.showColorPicker(0, activity.themeColor, 255);
			}
		} else if (v == views.percentText) {
			// Selecting the current binder dims the percent label with translucent grey, gives the
			// title full contrast and removes its underline.
			activity.preferences = ColorPickerBinder.current;
			views.percentText.setTextColor(0x87808080);
			// -1 is opaque white, so the text is white unless the theme's default colour is opaque
			// black.
			views.titleText.setTextColor(ThemePaints.defaultColor != (0xFF000000) ? (-1)
					: (0xFF000000));
			views.titleText.setUnderlineColor(0);
		} else if (v == views.scrollUpText) {
			// Alternates between modes 1 and 2; from mode 0 it goes to mode 1.
			if (activity.state == 1) {
				setMode(2);
			}
			else
				setMode(1);
		} else if (v == views.prevButton) {
			activity.monthSelector.showPrevious();
		} else if (v == views.nextButton) {
			activity.monthSelector.showNext();
		} else {
			showMenu(v);
		}
	}

	/**
	 * Loads the month named by key 1 of data and refills every part of the page. When
	 * useCurrentDay is set and that month is the current one, today's day replaces the listed day.
	 * Example: key 1 holding year Y, month 3, day 1 selects Calendar month 2 (March) and names the
	 * note "Y-3".
	 */
	protected final void selectDate(HashMap<Integer, ArrayList<Integer>> data,
			boolean useCurrentDay) {
		this.dateRange = data;

		ArrayList<Integer> startDate = this.dateRange.get(1);
		int year = startDate.get(0);
		int month = startDate.get(1);
		int day = startDate.get(2);

		Calendar today = Calendar.getInstance();

		if (useCurrentDay) {
			int thisYear = today.get(Calendar.YEAR);
			int thisMonth = today.get(Calendar.MONTH);
			if (thisYear == year && thisMonth == month - 1) {
				day = today.get(Calendar.DATE);
			}
		}

		// today now holds the date to show; Calendar months are 0-based, hence month - 1.
		today.set(year, month - 1, day);
		// With the cache flags cleared, the next page hints render the new neighbouring months.
		activity.bitmapCache.count = 0;
		activity.dataSource.stop();
		activity.dataSource.clear();
		activity.dataSource.refresh(true, true);
		activity.controller = this;

		monthData = new CalendarNote(year + "-" + month);

		// A failed load only shows a toast, and the page is still filled afterwards.
		if (!monthData.load(activity)) {
			Toast.makeText(activity, R.string.backup_restore_failed, Toast.LENGTH_LONG).show();
		}

		views.year = year;
		views.month = month - 1;
		views.day = day;

		views.headerText.setText(activity.getString((R.string.calendar_note)));

		// setDate takes the 1-based month, while setMonth takes the 0-based one.
		views.calendarView.setDate(year, month, day);
		CalendarView calendarView = views.calendarView;
		int monthIndex = month - 1;
		calendarView.setMonth(year, monthIndex);

		views.dateText.setText(DateFormat.format(AppFormats.dateFormat, today.getTime())
				.toString());
		views.dateText
				.setTextColor(views.hasEntries(views.day) ? AppSettings
						.getInstance(null).todayColor : ThemePaints.defaultColor);

		// The month bar also gets the 1-based month.
		views.sideView.setYear(year);
		views.sideView.setMonth(month);

		adapter = new TaskAdapter(activity, buildCells(), AppSettings
				.getTypeface(TemplateStore.getInstance()
						.findTemplate(AppFormats.getInstance().templateName, null).caption));
		views.taskList.setAdapter(adapter);
		views.taskList.setSelection(selectedIndex);

	}

	/**
	 * Attaches the month bar only when it has no parent. In landscape it goes into the calendar
	 * container, or into the activity's tab-mode layout when animated, sized to the container
	 * width minus 10 scaled units by 40 units tall. In portrait it goes into the side background.
	 */
	final void showPanel(boolean anim) {

		final MonthBar sideView = views.sideView;
		final ViewParent parent = sideView.getParent();
		if (parent == null) {

			if (anim) {
				AnimationSet set = new AnimationSet(true);

				float h = AppSettings.scale * 100;
				int w = CalendarActivity.isLandscape ? views.calendarContainer
						.getWidth() : views.sideBackground.getWidth();
				// The bar grows horizontally from about 100 scaled units wide to full width over
				// 800 ms, while the translation below runs in 400 ms.
				Animation animation = new ScaleAnimation(h / w, 1, 1, 1);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setDuration(800);
				set.addAnimation(animation);
				if (CalendarActivity.isLandscape) {
					// In landscape the bar moves from 105 to 5 scaled units left of the
					// container's absolute left, and from 62 units down to 40 units above the
					// background's bottom.
					int x = getAbsoluteLeft(views.calendarContainer);
					animation = new TranslateAnimation(x - 105 * AppSettings.scale,
							x - 5 * AppSettings.scale,
							(34 + 28) * AppSettings.scale,
							views.sideBackground.getHeight() - 40
									* AppSettings.scale);
				} else {
					// In portrait the bar slides into place from an offset of (background width −
					// 105 units, 102 units − background height).
					animation = new TranslateAnimation(views.sideBackground
							.getWidth() - 105 * AppSettings.scale, 0, (34 + 28)
							* AppSettings.scale - views.sideBackground.getHeight()
							+ 40 * AppSettings.scale, 0);
				}
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setDuration(400);
				animation.setZAdjustment(Animation.ZORDER_TOP);
				set.addAnimation(animation);

				set.setZAdjustment(Animation.ZORDER_TOP);
				set.setInterpolator(new AccelerateDecelerateInterpolator());
				sideView.setAnimation(set);

				if (CalendarActivity.isLandscape) {
					// Only the landscape case gets a PanelAnimationListener, which is given this
					// controller and the bar.
					set.setAnimationListener(new PanelAnimationListener(this, sideView));
					FrameLayout.LayoutParams lyt = new FrameLayout.LayoutParams(
							(int) (views.calendarContainer.getWidth() - 10
									* AppSettings.scale),
							(int) (40 * AppSettings.scale));
					sideView.setLayoutParams(lyt);
					this.activity.tabModeLayout.addView(sideView);
				} else {
					views.sideBackground.addView(sideView);
				}
			} else {
				if (CalendarActivity.isLandscape)
					views.calendarContainer.addView(sideView);
				else
					views.sideBackground.addView(sideView);
			}
		}
	}

	/**
	 * Rebuilds the grid's data and the task list for the same year, month and day.
	 */
	public final void reloadCells() {

		views.calendarView.reload();
		adapter = new TaskAdapter(activity, buildCells(), AppSettings
				.getTypeface(TemplateStore.getInstance()
						.findTemplate(AppFormats.getInstance().templateName, null).caption));
		views.taskList.setAdapter(adapter);
		views.taskList.setSelection(selectedIndex);

	}

	/**
	 * Mode 0 hides the header and the action bar, shows the progress bar and restarts the data
	 * source with refresh(false, true); modes 1 and 2 show the page. A call with the current mode
	 * does nothing.
	 */
	public final void setMode(int _state) {

		if (activity.state == _state)
			return;

		int prev = activity.state;
		activity.state = _state;
		// views.mode keeps the last non-zero mode.
		if (_state != 0)
			views.mode = _state;
		if (_state == 0) {
			activity.dataSource.stop();
			activity.dataSource.clear();
			activity.dataSource.refresh(false, true);
		}

		// Going straight between 1 and 2 swaps the scroll label text and flips the calendar
		// layout.
		if ((prev == 2 && _state == 1) || _state == 2 && prev == 1) {
			views.headerText.setVisibility(View.VISIBLE);
			if (_state == 1) {
				views.scrollUpText.setText(R.string.firstSwipeDescription5);
			} else
				views.scrollUpText.setText(R.string.firstSwipeDescription4);
			views.calendarView.toggleLayout();
		} else {
			// On every other path the layout flips only when mode 1 is entered or left, so it
			// flips each time mode 1 is crossed, whatever the route.
			if (prev == 1 || _state == 1)
				views.calendarView.toggleLayout();

			views.calendarView.invalidate();

			if (_state == 0) {
				views.headerText.setVisibility(View.INVISIBLE);
				views.progressBar.setVisibility(View.VISIBLE);
				views.actionMenuBar.setVisibility(View.INVISIBLE);
			} else {

				views.headerText.setVisibility(View.VISIBLE);
				views.progressBar.setVisibility(View.INVISIBLE);
				views.actionMenuBar.setVisibility(View.VISIBLE);

				// Showing the page reselects the pen binder and restores the pen colours, as
				// resetTitleColor does.
				applyLayoutSize();
				views.percentText.setTextColor(ThemePaints.defaultColor != (0xFF000000) ? (-1)
						: (0xFF000000));
				views.titleText.setTextColor(0x87808080);
				views.titleText.setUnderlineColor(activity.themeColor);

				if (_state == 1)
					views.scrollUpText.setText(R.string.firstSwipeDescription5);
				else
					views.scrollUpText.setText(R.string.firstSwipeDescription4);

				refreshIcons();
			}

		}
	}

	/**
	 * Only toggleIcon opens a menu: a popup 200 scaled units wide, right-aligned to the icon and
	 * shifted up by its height. Slot 0 of the nine texts is left null. The favourite action icon
	 * shows whether the calendar URI is a favourite, and item 7 reads as the HTML view or the
	 * console depending on whether the data refresher finds a value for that URI.
	 */
	protected final void showMenu(View v) {

		if (v == views.toggleIcon) {
			int contentWidth = (int) (200 * AppSettings.scale);
			final String outputText[] = new String[9];

			outputText[1] = activity.getString(R.string.my_account);
			outputText[2] = activity.getString(R.string.today);
			outputText[3] = activity.getString(R.string.plugin_manager);
			outputText[4] = activity.getString(R.string.settings) + "...";
			outputText[5] = activity
					.getString(androidx.loader.R.string.user_guide);
			outputText[6] = activity
					.getString(androidx.loader.R.string.notes_list);
			outputText[7] = activity
					.getString(activity.dataRefresher
							.lookup("##calendar/", "") != null ? R.string.html_view
							: R.string.console);
			outputText[8] = activity.getString(R.string.help_contact);

			MenuItemListener menuListener = new CalendarMenuListener(this, v);

			final PopupList list = new PopupList(activity, null, -1,
					contentWidth);
			list.listContainer = menuListener;
			list.listView.setAdapter(new SelectionAdapter(activity, outputText, -1, 0,
					list, false).enableActions(R.drawable.staricon,
					FavNotifier.isFavorite(activity, "##calendar/") ? R.drawable.add
							: R.drawable.booliconx));

			list.popup.showAsDropDown(v, v.getWidth() - contentWidth, -v.getHeight());
		}
	}

	/**
	 * Built from the held year, 0-based month and day; the time-of-day fields keep the current
	 * time.
	 */
	public final Calendar getSelectedDate() {
		Calendar now = Calendar.getInstance();
		now.set(views.year, views.month, views.day);
		return now;
	}

	/**
	 * Asks the activity to move to today's date; when that returns false, only the day is selected
	 * in the grid. The month bar is detached in both cases.
	 */
	public final void goToToday() {
		Calendar today = Calendar.getInstance();
		int thisYear = today.get(Calendar.YEAR);
		int thisMonth = today.get(Calendar.MONTH);
		int thisDay = today.get(Calendar.DATE);
		boolean ok = activity.changeDate(thisYear, thisMonth, thisDay);
		if (!ok) {
			views.calendarView.selectDay(thisDay);
		}
		detachView();
	}

	/**
	 * Opens the left menu list panel and creates its LeftMenuList, or closes and redraws the panel
	 * when it is already showing.
	 */
	public final void toggleFavorite() {

		if (activity.pageView.getPanelState() != R.layout.left_menu_list) {
			activity.pageView.showPanel(R.layout.left_menu_list, true, true, null);
			new LeftMenuList(activity, false);
		} else {
			activity.pageView.closePanel();
			activity.pageView.invalidate();
		}

	}

	/**
	 * Opens a SpinnerDialog for the calendar URI, with a SettingsListener on this controller
	 * receiving its choices.
	 */
	public final void showSettings() {
		final String uri = "##calendar/";
		new SpinnerDialog(activity,
				uri, new SettingsListener(this)).show();
	}

	/**
	 * Makes the pen the active binder: the percent label gets full contrast and the title is
	 * dimmed with the theme-coloured underline.
	 */
	public final void resetTitleColor() {
		applyLayoutSize();
		views.percentText
				.setTextColor(ThemePaints.defaultColor != (0xFF000000) ? (-1)
						: (0xFF000000));
		views.titleText.setTextColor(0x87808080);
		views.titleText.setUnderlineColor(activity.themeColor);
	}

	/**
	 * Reads key 2 of the map from selectDate. It needs selectDate to have run and at least three
	 * values in the entry.
	 */
	public final int[] getEndDate() {
		int a[] = new int[3];
		ArrayList<Integer> endDate = this.dateRange.get(2);
		a[0] = endDate.get(0);
		a[1] = endDate.get(1);
		a[2] = endDate.get(2);
		return a;
	}

	/**
	 * Reads key 0, while selectDate uses key 1 as its loaded date.
	 */
	public final int[] getStartDate() {
		int a[] = new int[3];
		ArrayList<Integer> startDate = this.dateRange.get(0);
		a[0] = startDate.get(0);
		a[1] = startDate.get(1);
		a[2] = startDate.get(2);
		return a;
	}

	/**
	 * Builds the month marks and the day list again, for alarms or notes that changed.
	 */
	public final void refresh() {
		reloadCells();
		refreshHeader();
		refreshIcons();
	}

	/**
	 * The previous month as a picture, for the page shown on the left while the page is pulled
	 * right (a release there turns back a month); drawn once per month.
	 */
	public final Bitmap getNextPageHint() {
		PageBitmaps cache = activity.bitmapCache;
		// Bit 2 of count marks the second picture as drawn, and the constructor and selectDate
		// clear it. The map's month is 1-based, hence d[1] - 1.
		if ((cache.count & 2) == 0) {
			int[] d = getEndDate();
			cache.second = views.calendarView.renderMonth(cache.second, d[0], d[1] - 1);
			cache.count |= 2;
		}
		return cache.second;
	}

	/**
	 * The next month as a picture, for the page shown on the right while the page is pulled left.
	 */
	public final Bitmap getPrevPageHint() {
		PageBitmaps cache = activity.bitmapCache;
		// Bit 1 of count marks the first picture as drawn.
		if ((cache.count & 1) == 0) {
			int[] d = getStartDate();
			cache.first = views.calendarView.renderMonth(cache.first, d[0], d[1] - 1);
			cache.count |= 1;
		}
		return cache.first;
	}

	/**
	 * Debounces: each call drops any pending message 1 and posts a new one 500 ms later, so a
	 * burst of calls ends in a single message.
	 */
	public final void scheduleRefresh() {
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 500);
	}

	/**
	 * Returns true only when it left mode 1 or 2 for mode 0.
	 */
	public final boolean hideModes() {
		if (activity.state == 1 || activity.state == 2) {
			setMode(0);
			return true;
		}
		return false;
	}

	/**
	 * A template penStyle of 1 selects the dark theme. The template's colour, font name and
	 * density set the side background, and its caption gives the typeface for every label, the
	 * grid and any existing adapter.
	 */
	public final void applyTheme() {
		NoteFileHeader selectedTemplate = TemplateStore.getInstance()
				.findTemplate(AppFormats.getInstance().templateName, null);

		activity.darkTheme = selectedTemplate.penStyle == 1;
		ThemePaints.applyTheme(activity.darkTheme);
		views.sideBackground.setBackgroundSource(selectedTemplate.color,
				selectedTemplate.fontName, selectedTemplate.density);

		AppSettings.accentColor = AppFormats.getInstance().accentColor;
		Typeface tp = AppSettings.getTypeface(selectedTemplate.caption);

		views.headerText.setTypeface(tp);
		views.dateText.setTypeface(tp);
		views.titleText.setTypeface(tp);
		views.percentText.setTypeface(tp);
		views.scrollUpText.setTypeface(tp);
		views.calendarView.setTypeface(tp);
		if (adapter != null && adapter.updateTypeface(tp))
			views.taskList.invalidateViews();

		// The icon tint is the accent colour at full alpha.
		BrowserActivity.iconTint = FileUtils.withAlpha(255, AppSettings.accentColor);

		int c = AppSettings.accentColor;
		views.addButton.setIconColor(c);
		views.headerText.setTextColor(ThemePaints.gridColor);
		views.dateText
				.setTextColor(views.hasEntries(views.day) ? AppSettings
						.getInstance(null).todayColor : ThemePaints.defaultColor);
		views.titleText.setTextColor(ThemePaints.defaultColor == (0xFF000000) ? (0xFF000000)
				: (-1));
		views.percentText
				.setTextColor(ThemePaints.defaultColor == (0xFF000000) ? (0xFF000000)
						: (-1));
		views.scrollUpText
				.setTextColor(ThemePaints.defaultColor != (0xFF000000) ? (-1)
						: (0xFF000000));

		views.addButton.setState(3);

		// Each theme sets its own icon images, and every icon then gets the shared icon style.
		if (activity.darkTheme) {

			views.screenImage.setImageResource(R.drawable.abc_vector_test);
			views.toggleIcon.setImageResource(R.drawable.addfav);
			views.radioIcon.setImageResource(R.drawable.abc_btn_default_mtrl_shape);
			views.prevButton.setImageResource(R.drawable.alt_x);
			views.nextButton.setImageResource(R.drawable.fullc);
		} else {

			views.screenImage.setImageResource(R.drawable.hw_dialog_prompt_bg);
			views.toggleIcon.setImageResource(R.drawable.altadd);
			views.radioIcon.setImageResource(R.drawable.abc_btn_radio_material);
			views.prevButton.setImageResource(R.drawable.fullx);
			views.nextButton.setImageResource(R.drawable.full);
		}
		FileUtils.applyIconStyle(views.screenImage);
		FileUtils.applyIconStyle(views.toggleIcon);
		FileUtils.applyIconStyle(views.prevButton);
		FileUtils.applyIconStyle(views.nextButton);

		FileUtils.applyIconStyle(views.radioIcon);

	}

}
