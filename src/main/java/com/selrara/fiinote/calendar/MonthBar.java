/*
 * Horizontal bar holding the year label followed by twelve short month names that share the rest
 * of the width equally. setYear and setMonth store the shown date and colour the current month
 * with the activity's theme colour and the others with the grid colour. A tap on any other month
 * calls changeDate with that month's 0-based index and day 1.
 */
package com.selrara.fiinote.calendar;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.ThemePaints;

import java.text.DateFormatSymbols;

/**
 * The month panel: the year, then the twelve months; a tap on a month opens it.
 */
public final class MonthBar extends LinearLayout implements View.OnClickListener {
	private final CalendarActivity activity;
	private final TextView yearText;
	private final TextView[] months = new TextView[12];
	private int year;
	/**
	 * Held 1-based, unlike the 0-based month tags.
	 */
	private int month;

	public MonthBar(CalendarActivity activity) {
		super(activity);
		this.activity = activity;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xE0FFFFFF);
		yearText = new TextView(activity);
		yearText.setTypeface(Typeface.DEFAULT_BOLD);
		yearText.setPadding((int)(6 * AppSettings.scale), 0, (int)(6 * AppSettings.scale), 0);
		addView(yearText);
		String[] names = DateFormatSymbols.getInstance().getShortMonths();
		for (int i = 0; i < 12; i++) {
			TextView t = new TextView(activity);
			t.setText(names[i]);
			t.setGravity(Gravity.CENTER);
			t.setPadding(0, (int)(8 * AppSettings.scale), 0, (int)(8 * AppSettings.scale));
			// Width 0 with weight 1 makes the twelve months split the space left over by the year
			// text.
			t.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			t.setTag(i);
			t.setOnClickListener(this);
			months[i] = t;
			addView(t);
		}
	}

	public final void setYear(int year) {
		this.year = year;
		yearText.setText(String.valueOf(year));
	}

	/**
	 * month is 1-based.
	 */
	public final void setMonth(int month) {
		this.month = month;
		for (int i = 0; i < 12; i++)
			months[i].setTextColor(i == month - 1 ? activity.themeColor : ThemePaints.gridColor);
	}

	@Override
	public final void onClick(View v) {
		int m = (Integer) v.getTag();
		// A tap on the month already shown does nothing.
		if (m != month - 1)
			activity.changeDate(year, m, 1);
	}
}
