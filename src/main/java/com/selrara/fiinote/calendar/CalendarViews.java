/*
 * Holds the calendar page's widget references and the selected date, as year, 0-based month and
 * day, shared by the controller, the touch handlers and other classes in the package.
 */
package com.selrara.fiinote.calendar;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.util.DateFormatter;

public final class CalendarViews {
	SimpleTextView headerText;
	CalendarTextView dateText;
	ImageView screenImage;
	ImageView toggleIcon;
	public LinearLayout calendarContainer;
	public int year, month, day;
	/** The last calendar mode shown, 1 or 2; mode 0 (loading) is not kept. */
	public int mode = 2;
	public MonthBar sideView;
	public CalendarView calendarView;
	public TaskListView taskList;
	public LinearLayout progressBar, actionMenuBar;
	public AddBtn addButton;
	ImageView radioIcon;
	public UnderlineTextView titleText;
	public TextView percentText;
	public TextView scrollUpText;
	ImageView prevButton, nextButton;
	public BgView sideBackground;
	public RelativeLayout horizontalProgress;
	
	/**
	 * True only when the given day in the held year and month is today according to
	 * DateFormatter.isToday; callers use it to give the date label todayColor.
	 */
	public final boolean hasEntries(int day) {
		return DateFormatter.isToday(year, month, day);
	}
	
}
