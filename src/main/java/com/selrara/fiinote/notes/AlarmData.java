package com.selrara.fiinote.notes;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * One reminder. A field of -1 is unset: a day without a month rings every month, a day and month
 * without a year every year; weekDays (bit 0 Sunday to bit 6 Saturday) repeat it weekly instead.
 * The flags and the volume travel with the alarm intent to alarm.CallAlarm.
 */
public final class AlarmData {
    public String key;
    /** Position in the store from 1; -1 while not saved. */
    public int id = -1;
    /** The note that the reminder opens. */
    public String filePath;
    public String memo;
    public int year = -1;
    public int month = -1;
    public int day = -1;
    public int hour = -1;
    public int minute = -1;
    /** Length of the event after its start, up to 255 minutes. */
    public int durationMinutes;
    public int weekDays;
    /** Minutes the sound keeps ringing. */
    public int volume;
    /** Rings at the volume percent of the settings instead of the system volume. */
    public boolean ringing;
    public boolean vibrate;
    public boolean snooze;
    public boolean unlock;
    public boolean sunday;
    /** Silent: only the notification shows, no sound. */
    public boolean bpMode;
    /** Flashes the notification light. */
    public boolean lockTime;
    /** The ringtone or sound file; null for no sound. */
    public String sound;

    private AlarmData() {
    }

    /**
     * withTime takes the date and time from c; otherwise the reminder starts unscheduled.
     */
    public AlarmData(Calendar c, boolean withTime, int volume, boolean ringing, boolean snooze, boolean unlock) {
        this.key = NoteEntry.randomKey();
        this.volume = volume;
        this.ringing = ringing;
        this.snooze = snooze;
        this.unlock = unlock;
        if (withTime) {
            this.year = c.get(Calendar.YEAR);
            this.month = c.get(Calendar.MONTH);
            this.day = c.get(Calendar.DAY_OF_MONTH);
            this.hour = c.get(Calendar.HOUR_OF_DAY);
            this.minute = c.get(Calendar.MINUTE);
        }
    }

    public static AlarmData read(InputStream in, byte[] buf) throws IOException {
        if (in.read() != 0) {
            throw new IOException();
        }
        AlarmData a = new AlarmData();
        a.key = FileUtils.readString(in, buf);
        a.filePath = FileUtils.readString(in, buf);
        a.memo = FileUtils.readString(in, buf);
        a.sound = FileUtils.readString(in, buf);
        a.year = FileUtils.readInt(in, buf);
        a.month = FileUtils.readInt(in, buf);
        a.day = FileUtils.readInt(in, buf);
        a.hour = FileUtils.readInt(in, buf);
        a.minute = FileUtils.readInt(in, buf);
        a.durationMinutes = FileUtils.readInt(in, buf);
        a.weekDays = FileUtils.readInt(in, buf);
        a.volume = FileUtils.readInt(in, buf);
        int flags = FileUtils.readInt(in, buf);
        a.ringing = (flags & 1) != 0;
        a.vibrate = (flags & 2) != 0;
        a.snooze = (flags & 4) != 0;
        a.unlock = (flags & 8) != 0;
        a.sunday = (flags & 16) != 0;
        a.bpMode = (flags & 32) != 0;
        a.lockTime = (flags & 64) != 0;
        return a;
    }

    public final void write(OutputStream out, byte[] buf) throws IOException {
        out.write(0);
        FileUtils.writeString(out, key, buf);
        FileUtils.writeString(out, filePath, buf);
        FileUtils.writeString(out, memo, buf);
        FileUtils.writeString(out, sound, buf);
        FileUtils.writeInt(out, year, buf);
        FileUtils.writeInt(out, month, buf);
        FileUtils.writeInt(out, day, buf);
        FileUtils.writeInt(out, hour, buf);
        FileUtils.writeInt(out, minute, buf);
        FileUtils.writeInt(out, durationMinutes, buf);
        FileUtils.writeInt(out, weekDays, buf);
        FileUtils.writeInt(out, volume, buf);
        FileUtils.writeInt(out, (ringing ? 1 : 0) | (vibrate ? 2 : 0) | (snooze ? 4 : 0) | (unlock ? 8 : 0)
                | (sunday ? 16 : 0) | (bpMode ? 32 : 0) | (lockTime ? 64 : 0), buf);
    }

    public final AlarmData copy() {
        AlarmData a = new AlarmData();
        a.key = key;
        a.id = id;
        a.filePath = filePath;
        a.memo = memo;
        a.sound = sound;
        a.year = year;
        a.month = month;
        a.day = day;
        a.hour = hour;
        a.minute = minute;
        a.durationMinutes = durationMinutes;
        a.weekDays = weekDays;
        a.volume = volume;
        a.ringing = ringing;
        a.vibrate = vibrate;
        a.snooze = snooze;
        a.unlock = unlock;
        a.sunday = sunday;
        a.bpMode = bpMode;
        a.lockTime = lockTime;
        return a;
    }

    /**
     * A reminder with a time can ring; without a date it rings at the next such time.
     */
    public final boolean isValid() {
        return hour != -1;
    }

    private boolean repeats() {
        return weekDays != 0 || day != -1 && (month == -1 || year == -1);
    }

    /**
     * A repeating reminder moves in the store's order each time it rings.
     */
    public final boolean needsRefresh() {
        return repeats();
    }

    /**
     * The next time it rings after now, or null when it will not ring again.
     */
    public final Date getNextTime() {
        if (hour == -1) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (weekDays != 0) {
            // Today counts when its time is still ahead; a week and a day cover every weekday
            for (int i = 0; i < 8; i++) {
                if ((weekDays & 1 << c.get(Calendar.DAY_OF_WEEK) - 1) != 0 && c.after(now)) {
                    return c.getTime();
                }
                c.add(Calendar.DATE, 1);
            }
            return null;
        }
        if (day == -1) {
            if (!c.after(now)) {
                c.add(Calendar.DATE, 1);
            }
            return c.getTime();
        }
        if (month == -1 || year == -1) {
            // Months or years that lack the day (the 31st, the 29th of February) are skipped
            int step = month == -1 ? Calendar.MONTH : Calendar.YEAR;
            c.set(Calendar.DAY_OF_MONTH, 1);
            if (month != -1) {
                c.set(Calendar.MONTH, month);
            }
            for (int i = 0; i < 9; i++) {
                Calendar t = (Calendar)c.clone();
                t.set(Calendar.DAY_OF_MONTH, day);
                if (t.get(Calendar.DAY_OF_MONTH) == day && t.after(now)) {
                    return t.getTime();
                }
                c.add(step, 1);
            }
            return null;
        }
        c.set(year, month, day);
        return c.after(now) ? c.getTime() : null;
    }

    /**
     * The time it rings: the next one when it repeats, its own date otherwise, passed or not.
     */
    public final Date getDate() {
        if (hour == -1) {
            return null;
        }
        if (repeats() || day == -1) {
            return getNextTime();
        }
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * True when it rings again after c.
     */
    public final boolean isAfter(Calendar c) {
        Date next = getNextTime();
        return next != null && next.after(c.getTime());
    }

    /**
     * The date part as shown in the editor: the weekdays, the day of every month, the day of
     * every year or the date; null without a date.
     */
    public final String getTitle() {
        if (weekDays != 0) {
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                if ((weekDays & 1 << i) == 0) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(names[i + 1]);
            }
            return sb.toString();
        }
        if (day == -1) {
            return null;
        }
        if (month == -1) {
            return String.valueOf(day);
        }
        if (year == -1) {
            return DateFormatSymbols.getInstance().getShortMonths()[month] + " " + day;
        }
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        return AppFormats.format(c.getTime());
    }

    /**
     * The end of the event, its start plus the duration; null without a time.
     */
    public final String getTimeLabel() {
        if (hour == -1) {
            return null;
        }
        int end = (hour * 60 + minute + durationMinutes) % 1440;
        return FileUtils.formatTime(end / 60, end % 60, AppFormats.get().use12Hour);
    }

    public final boolean keepsSchedule(AlarmData other) {
        return year == other.year && month == other.month && day == other.day && hour == other.hour
                && minute == other.minute && weekDays == other.weekDays;
    }

    public final boolean isSameAs(AlarmData other) {
        return keepsSchedule(other) && durationMinutes == other.durationMinutes && volume == other.volume
                && ringing == other.ringing && vibrate == other.vibrate && snooze == other.snooze
                && unlock == other.unlock && sunday == other.sunday && bpMode == other.bpMode
                && lockTime == other.lockTime && equal(memo, other.memo) && equal(sound, other.sound)
                && equal(filePath, other.filePath);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * "Reminder in 2 d 3 h 5 min".
     */
    public final String describeRemaining(Context context, long diff) {
        return context.getString(R.string.countdown_format).replace("%2", context.getString(R.string.reminder_label))
                .replace("%1", formatCountdown(context, diff, 0, 0));
    }

    /**
     * ", every month", ", every year", ", repeat Mon Tue" or nothing.
     */
    public final String describeRepeat(Context context) {
        if (weekDays != 0) {
            return ", " + context.getString(R.string.repeat_title) + " " + getTitle();
        }
        if (day != -1 && month == -1) {
            return ", " + context.getString(R.string.exportTypeEveryMonth);
        }
        if (day != -1 && year == -1) {
            return ", " + context.getString(R.string.exportTypeEveryYear);
        }
        return "";
    }

    /**
     * Date, time and repeat in one line.
     */
    public final String describe(Context context) {
        if (hour == -1) {
            return context.getString(R.string.no_reminder);
        }
        String title = getTitle();
        String time = FileUtils.formatTime(hour, minute, AppFormats.get().use12Hour);
        return (title == null ? time : title + " " + time) + describeRepeat(context);
    }

    /**
     * Days, hours and minutes left, the numbers in numberColor and the units in unitColor (0
     * leaves the text uncoloured). Minutes are rounded up, so the last minute still shows 1.
     */
    public static CharSequence formatCountdown(Context context, long diff, int unitColor, int numberColor) {
        long minutes = (diff + 59999) / 60000;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (minutes >= 1440) {
            appendUnit(sb, context.getString(R.string.days_format), minutes / 1440, unitColor, numberColor);
        }
        if (minutes >= 60) {
            appendUnit(sb, context.getString(R.string.hours_format), minutes / 60 % 24, unitColor, numberColor);
        }
        appendUnit(sb, context.getString(R.string.minutes_format), minutes % 60, unitColor, numberColor);
        return sb;
    }

    private static void appendUnit(SpannableStringBuilder sb, String format, long value, int unitColor, int numberColor) {
        if (sb.length() > 0) {
            sb.append(' ');
        }
        int start = sb.length();
        int at = format.indexOf("%d");
        sb.append(format.replace("%d", String.valueOf(value)));
        if (unitColor != 0) {
            sb.setSpan(new ForegroundColorSpan(unitColor), start, sb.length(), 33);
        }
        if (numberColor != 0 && at != -1) {
            sb.setSpan(new ForegroundColorSpan(numberColor), start + at, start + at + String.valueOf(value).length(), 33);
        }
    }

    /**
     * Opens the calendar on the day that the reminder rings, for the system's alarm clock icon.
     */
    public final PendingIntent getShowIntent(Context context) {
        Intent intent = new Intent(context, CalendarActivity.class);
        Date date = getDate();
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            intent.putExtra("YEAR", c.get(Calendar.YEAR));
            intent.putExtra("MONTH", c.get(Calendar.MONTH));
            intent.putExtra("DATE", c.get(Calendar.DAY_OF_MONTH));
        }
        return PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
