/*
 * Date range dialog whose start is inclusive and whose end is exclusive. It keeps the caller's
 * calendars, and DateSetListener later overwrites them in place. selectedStart and selectedEnd are
 * working copies, with the end shown as its last included day. Two title labels switch which bound
 * the dialog edits through StartDateClickListener and EndDateClickListener. The fields are
 * package-private so those listeners can change them.
 */
package com.selrara.fiinote.browser;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.R;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class DateRangePicker {

    /**
     * True while the dialog edits the start; it picks the highlighted label and which working copy
     * receives the date.
     */
    boolean isStartSelected;
    DatePickerDialog picker;
    GregorianCalendar startDate;
    GregorianCalendar endDate;
    GregorianCalendar selectedStart;
    GregorianCalendar selectedEnd;

    private View.OnClickListener listener;
    private TextView startLabel;
    private TextView endLabel;

    public DateRangePicker(Context context, GregorianCalendar start, GregorianCalendar end, View.OnClickListener listener, boolean isStartSelected) {
        this.isStartSelected = isStartSelected;
        this.startDate = start;
        this.endDate = end;
        selectedStart = new GregorianCalendar();
        selectedStart.setTime(start.getTime());
        selectedEnd = new GregorianCalendar();
        selectedEnd.setTime(end.getTime());
        // The shown end is one day before the exclusive end, so an end of day 11 at midnight
        // appears as day 10.
        selectedEnd.add(Calendar.DATE, -1);

        this.listener = listener;

        View customTitle = ViewInflater.inflate4(context, R.layout.filter_date_range);
        startLabel = (TextView) customTitle.findViewById(R.id.label);
        endLabel = (TextView) customTitle.findViewById(R.id.label2);
        updateLabelColors();

        // The dialog opens on whichever bound is active.
        picker = FileUtils.createDatePickerDialog(context, new DateSetListener(this, listener), isStartSelected ? selectedStart.get(Calendar.YEAR) : selectedEnd.get(Calendar.YEAR), isStartSelected ? selectedStart.get(Calendar.MONTH) : selectedEnd.get(Calendar.MONTH), isStartSelected ? selectedStart.get(Calendar.DATE) : selectedEnd.get(Calendar.DATE));
        picker.setCustomTitle(customTitle);
        
        startLabel.setOnClickListener(new StartDateClickListener(this));
        endLabel.setOnClickListener(new EndDateClickListener(this));
    }

    final void updateLabelColors() {
        if (isStartSelected) {
            startLabel.setTextColor(0xff43b0ff);
            endLabel.setTextColor(0xff808080);
        } else {
            endLabel.setTextColor(0xff43b0ff);
            startLabel.setTextColor(0xff808080);
        }
    }

    public final void show() {
        picker.show();
    }
}
