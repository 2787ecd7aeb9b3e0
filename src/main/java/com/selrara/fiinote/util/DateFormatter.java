package com.selrara.fiinote.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Date helpers of the calendar.
 */
public final class DateFormatter {
	/** month is 0-based. */
	public static boolean isToday(int year, int month, int day) {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month
				&& now.get(Calendar.DATE) == day;
	}

	/**
	 * The date set a calendar page loads, each entry {year, month, day} with a 1-based month: key 1
	 * is the given date, key 0 the same day in the next month and key 2 in the previous one. The
	 * day is cut to the length of its month, e.g. 31 March gives 30 April and 28 or 29 February.
	 */
	public static HashMap<Integer, ArrayList<Integer>> toDateKey(int year, int month, int day) {
		HashMap<Integer, ArrayList<Integer>> dates = new HashMap<>();
		dates.put(0, dateIn(year, month + 1, day));
		dates.put(1, dateIn(year, month, day));
		dates.put(2, dateIn(year, month - 1, day));
		return dates;
	}

	private static ArrayList<Integer> dateIn(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		ArrayList<Integer> date = new ArrayList<>(3);
		date.add(calendar.get(Calendar.YEAR));
		date.add(calendar.get(Calendar.MONTH) + 1);
		date.add(Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return date;
	}
}
