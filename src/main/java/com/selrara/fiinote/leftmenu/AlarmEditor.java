/*
 * Builds and runs the alarm editing panel. The constructor looks up its controls in the activity
 * layout, attaches listener objects that each hold this editor, and then calls bindAlarm to fill
 * the controls from an AlarmData. Two records are kept: originalAlarm is the stored alarm, or null
 * for a new one, and currentAlarm is the working copy that the listeners change. commitAlarm
 * compares the two to decide whether to save, replace and schedule through AlarmStore and the
 * system AlarmManager. The noTimeSet flag chooses between the time-picker view and the detail
 * view, and onActivityResult writes a picked sound or note into the store's pending alarm and
 * rebuilds the editor inside the host activity's panel.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selrara.fiinote.alarm.CallAlarm;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.SelectableArrayAdapter;
import com.selrara.fiinote.storage.AlarmStore;
import com.selrara.fiinote.storage.AppFormats;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.notes.AlarmData;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.FileUtils;
import com.wallet.univer.R;

import java.util.Calendar;
import java.util.Date;

public final class AlarmEditor {
	final Activity activity;
	final View titleView;
	final View contentView;
	final TimePicker timePicker;
	final TextView remainingText;
	private final Button saveButton;
	private final TextView repeatLabel;
	private final TextView countLabel;
	final TextView memoText;
	final View sundayToggle;
	final View mondayToggle;
	final View tuesdayToggle;
	final View vibrateToggle;
	final View soundToggle;
	final View ringtoneToggle;
	final View snoozeToggle;
	final Button dateButton;
	private final Button timeButton;
	final TextView dateText;
	final TextView timeText;
	final TextView dateSummaryText;
	final TextView ringtoneText;
	final TextView fileText;
	final Button clearButton;
	final Spinner volumeSpinner;
	final Button volumeButton;
	final View repeatToggle;
	private final View unlockToggle;
	
	/**
	 * Gate for applyPickedTime, which copies the picker into the alarm only while this is true and
	 * then clears it; bindAlarm also clears it.
	 */
	boolean timeEdited;
	boolean timeChanged;
	/**
	 * True while the detail view is shown instead of the time picker. The constructor seeds it
	 * from its refresh argument, bindAlarm may set it, showPicker clears it, and applyPickedTime
	 * does nothing while it is true.
	 */
	boolean noTimeSet;
	/**
	 * Working record that the listeners edit. For a stored alarm it is a copy, so the stored
	 * object is not changed before commitAlarm.
	 */
	AlarmData currentAlarm;
	/**
	 * Stored alarm being edited, or null for a new alarm. It decides whether the save button is
	 * enabled and whether commitAlarm removes an old record.
	 */
	AlarmData originalAlarm;
	/**
	 * Sound uri shown in ringtoneText. bindAlarm falls back to the default ringtone setting and
	 * then to the system default ringtone uri.
	 */
	String ringtoneUri="";
	DatePickerDialog datePickerDialog;
	
	/**
	 * With refresh true the editor opens in the detail view whatever the alarm contains, because
	 * bindAlarm recomputes noTimeSet only while it is false.
	 */
	public AlarmEditor(final Activity activity,final  View parent, AlarmData alarm, boolean refresh) {
		this.activity = activity;
		titleView = activity.findViewById(R.id.alertTitle);
		contentView = activity.findViewById(R.id.activity_chooser_view_content);
		timePicker = (TimePicker)activity.findViewById(R.id.always);
		// The picker uses the 24-hour view unless the app format is set to a 12-hour clock.
		timePicker.setIs24HourView(!AppFormats.get().use12Hour);
		remainingText = (TextView)activity.findViewById(R.id.all);
		noTimeSet = refresh;
		timePicker.setOnTimeChangedListener(new TimeChangedListener(this));
		activity.findViewById(R.id.add).setOnClickListener(new ResetClickListener(this));
		saveButton = (Button)activity.findViewById(R.id.always_includes_user);
		saveButton.setOnClickListener(new CreateRecordClickListener(this, activity));
		repeatLabel = (TextView)activity.findViewById(R.id.all_outward);
		countLabel = (TextView)activity.findViewById(R.id.always_includes_system);
		memoText = (TextView)activity.findViewById(R.id.alwaysDiscloseMe);
		// Each toggle shares one listener with a second view, so a tap on either view runs the
		// same handler.
		SundayClickListener ox = new SundayClickListener(this);
		sundayToggle = activity.findViewById(R.id.aspectMatrix);
		sundayToggle.setOnClickListener(ox);
		activity.findViewById(R.id.aspectRatio).setOnClickListener(ox);
		MondayClickListener mx = new MondayClickListener(this);
		mondayToggle = activity.findViewById(R.id.bottom);
		mondayToggle.setOnClickListener(mx);
		activity.findViewById(R.id.boolean1).setOnClickListener(mx);
		TuesdayClickListener tx = new TuesdayClickListener(this);
		tuesdayToggle = activity.findViewById(R.id.buttonPanel);
		tuesdayToggle.setOnClickListener(tx);
		activity.findViewById(R.id.cancel_button).setOnClickListener(tx);
		VibrateClickListener vx = new VibrateClickListener(this);
		vibrateToggle = activity.findViewById(R.id.textSpacerNoButtons);
		vibrateToggle.setOnClickListener(vx);
		activity.findViewById(R.id.textSpacerNoTitle).setOnClickListener(vx);
		ToggleFlagClickListener px = new ToggleFlagClickListener(this);
		soundToggle = activity.findViewById(R.id.checkbox);
		soundToggle.setOnClickListener(px);
		activity.findViewById(R.id.checkbox_layout).setOnClickListener(px);
		ToggleOptionClickListener ex = new ToggleOptionClickListener(this, activity);
		ringtoneToggle = activity.findViewById(R.id.datePicker);
		ringtoneToggle.setOnClickListener(ex);
		activity.findViewById(R.id.datePickerLayout).setOnClickListener(ex);
		SnoozeClickListener sx = new SnoozeClickListener(this);
		snoozeToggle = activity.findViewById(R.id.button1);
		snoozeToggle.setOnClickListener(sx);
		activity.findViewById(R.id.edittext_container).setOnClickListener(sx);
		dateButton = (Button)activity.findViewById(R.id.action_bar_spinner);
		dateButton.setOnClickListener(new MultiChoiceDialogListener(this, activity));
		timeButton = (Button)activity.findViewById(R.id.action_bar_container);
		timeButton.setOnClickListener(new ActionClickListener2(this));
		dateText = (TextView)activity.findViewById(R.id.action_bar_root);
		dateText.setOnClickListener(new DatePickerClickListener(this, activity));
		timeText = (TextView)activity.findViewById(R.id.action_bar_title);
		timeText.setOnClickListener(new StartTimeClickListener(this, activity));
		dateSummaryText = (TextView)activity.findViewById(R.id.actions);
		dateSummaryText.setOnClickListener(new EndTimeClickListener(this, activity));
		ringtoneText = (TextView)activity.findViewById(R.id.action_bar_subtitle);
		ringtoneText.setOnClickListener(new ChoiceDialogClickListener(this, activity));
		fileText = (TextView)activity.findViewById(R.id.alwaysCenter);
		fileText.setOnClickListener(new PickPageClickListener(this, activity));
		clearButton = (Button)activity.findViewById(R.id.alwaysAlign);
		clearButton.setOnClickListener(new ClearClickListener(this));
		volumeSpinner = (Spinner)activity.findViewById(androidx.loader.R.id.action_container);
		// The entry order matches the index mapping in bindAlarm: 0 none, 1 one, 2 to 4 the
		// alarm_vol template with 5, 15 and 30 put in for %d, and 5 other.
		String[] volumesStr = new String[] {activity.getString(R.string.alarm_vol_none), activity.getString(R.string.alarm_vol_one),
				activity.getString(R.string.alarm_vol).replace("%d", "5"),
				activity.getString(R.string.alarm_vol).replace("%d", "15"),
				activity.getString(R.string.alarm_vol).replace("%d", "30"),
				activity.getString(R.string.alarm_vol_other)};
		volumeSpinner.setAdapter(new SelectableArrayAdapter(activity, R.layout.activity_talkback_trace, android.R.id.text1, volumesStr));
		volumeSpinner.setOnItemSelectedListener(new VolumeSelectListener(this));
		volumeButton = (Button)activity.findViewById(R.id.always_unlock);
		volumeButton.setOnClickListener(new PercentDialogClickListener(this, activity));
		activity.findViewById(R.id.search_button).setOnClickListener(new ToolbarClickListener(this, activity));
		activity.findViewById(R.id.second).setOnClickListener(new OptionsClickListener(this, activity));
		activity.findViewById(R.id.allReplace).setOnClickListener(new SaveClickListener(this, activity));
		repeatToggle = activity.findViewById(R.id.all_outwardLayout);
		repeatToggle.setOnClickListener(new SaveAndCloseListener(this, activity));
		unlockToggle = activity.findViewById(R.id.already);
		unlockToggle.setOnClickListener(new ApplyFilterClickListener(this, activity, parent));
		String keyword1 = activity.getString(R.string.alarm_tip).replace("%1", activity.getString(R.string.brand_fiinote));
		String keyword2 = activity.getString(R.string.alarm_tip_help);
		SpannableStringBuilder sb1 = new SpannableStringBuilder(keyword1);
		CharSequence formatted = SpanUtils.toLink(keyword2);
		// Replaces the two-character %2 placeholder with the link-styled help text, so the
		// alarm_tip string needs %2 for the indexes to be valid.
		sb1.replace(TextUtils.indexOf(sb1, "%2"), TextUtils.indexOf(sb1, "%2")+2, formatted);
		TextView tip = (TextView) activity.findViewById(R.id.all_inward);
		tip.setText(sb1);
		tip.setOnClickListener(new AlarmResetClickListener(this, activity));
		String keyword3 = activity.getString(R.string.alarm_times);
		String keyword4 = activity.getString(R.string.alarm_tap);
		SpannableStringBuilder sb2 = new SpannableStringBuilder(keyword3 + "\n" + keyword4).append(SpanUtils.toLink(activity.getString(R.string.alarm_times_unlock)));
		TextView tip2 = (TextView) activity.findViewById(R.id.ro_alarm_tip);
		tip2.setText(sb2);
		tip2.setOnClickListener(new OpenGithubLinkListener(this, activity));
		// Stores a ValidateEditorListener in the host panel's tag; when parent is null, nothing is
		// stored.
		if(parent!=null)
			parent.setTag(new ValidateEditorListener(this, activity));
		
		// Runs last, after every control field has been assigned, because bindAlarm writes to all
		// of them.
		bindAlarm(alarm);
	}

	/**
	 * Fills %1 with the before count in green and %2 with the after count in yellow; for example 3
	 * and 2 give the template with a green 3 and a yellow 2. Each placeholder is looked up again
	 * after the first replace, because that replace can shift positions.
	 */
	public static SpannableStringBuilder buildCountLabel(Context ctx, int before, int after) {
		SpannableStringBuilder layout = new SpannableStringBuilder(ctx.getString(R.string.alarm_selected));
		SpannableStringBuilder sb = SpanUtils.colored(String.valueOf(before), 0xFF00FF00);
		layout.replace(TextUtils.indexOf(layout, "%1"), TextUtils.indexOf(layout, "%1")+2, sb);
        sb = SpanUtils.colored(String.valueOf(after), 0xFFFFFF00);
        layout.replace(TextUtils.indexOf(layout, "%2"), TextUtils.indexOf(layout, "%2")+2, sb);
		return layout;
	}
	
	/**
	 * Falls back to FileUtils.baseName of the uri when no Ringtone is returned, when the title is
	 * null or empty, or when any call throws, so a file path picked from a file shows as its base
	 * name.
	 */
	private String ringtoneTitle(String uri) {
		try {
			Ringtone ring = RingtoneManager.getRingtone(activity, Uri.parse(uri));
			String title = null;
			if(ring!=null)
				title = ring.getTitle(activity);
			if(title==null||title.length()<=0)
				title = FileUtils.baseName(uri);
			return title;
		} catch (Throwable t) {
			return FileUtils.baseName(uri);
		}
	}

	// Reopens the editor for the pending alarm after a picker returns, whatever the result
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Nothing happens when the store has no pending alarm for this activity.
        AlarmData ad = AlarmStore.getInstance().forActivity(activity);
        if(ad!=null)
		{
			// Only an OK result writes into the alarm; other results skip the switch and reopen
			// the editor unchanged.
			if(resultCode == Activity.RESULT_OK)
			{
    			switch(requestCode)
    			{
    			// Ringtone picker result: a non-null picked uri becomes both the alarm sound and
    			// the stored sound setting.
    			case 16: {
    				try
    				{
    					Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
    					if(pickedUri!=null)
    					{
    						ad.sound = pickedUri.toString();
    						AppSettings.setSound(ad.sound);
    					}
    				} catch(Throwable t) {
    					// If reading the result throws, for example a NullPointerException when
    					// data is null, the editor is rebuilt first so the panel is shown again,
    					// and the error is then rethrown, which skips the final reopen.
    					View parent;

						// Each host type keeps its panel container in a different field; for any
						// other activity, no editor is built.
						if(activity instanceof FiiNote)
							parent = ((FiiNote)activity).dataCache.showPanel(R.layout.alarm_editor, false, true, ((FiiNote)activity).dataCache.scrollListener);
						else if(activity instanceof CalendarActivity)
							parent = ((CalendarActivity)activity).pageView.showPanel(R.layout.alarm_editor, false, true, ((CalendarActivity)activity).pageView.scrollListener);
						else if(activity instanceof BrowserActivity)
							parent = ((BrowserActivity)activity).scrollLayout.showPanel(R.layout.alarm_editor, false, true, ((BrowserActivity)activity).scrollLayout.scrollListener);
						else
							return;
						new AlarmEditor(activity, parent, ad, true);
    					throw t;
    				}
    				break;
    			}
    			// Note picker result: the returned page becomes the alarm's filePath only when
    			// NoteStorage can find it.
    			case 17: {
    				boolean bdone=false;
    				try
    				{
    					String sourcePage = data.getStringExtra("BOOKMARK_PAGE");
    					if(sourcePage!=null)
    					{
    						if(NoteStorage.findNote(sourcePage, null)!=null)
    						{
    							ad.filePath = sourcePage;
    							bdone = true;
    						}
    					}
    				} catch(Throwable t) {
    					View parent;

						if(activity instanceof FiiNote)
							parent = ((FiiNote)activity).dataCache.showPanel(R.layout.alarm_editor, false, true, ((FiiNote)activity).dataCache.scrollListener);
						else if(activity instanceof CalendarActivity)
							parent = ((CalendarActivity)activity).pageView.showPanel(R.layout.alarm_editor, false, true, ((CalendarActivity)activity).pageView.scrollListener);
						else if(activity instanceof BrowserActivity)
							parent = ((BrowserActivity)activity).scrollLayout.showPanel(R.layout.alarm_editor, false, true, ((BrowserActivity)activity).scrollLayout.scrollListener);
						else
							return;
						new AlarmEditor(activity, parent, ad, true);
    					throw t;
    				}
    				// When no page was accepted, the editor is reopened here with filePath
    				// unchanged and the method returns.
    				if(!bdone)
    				{
    					View parent;

    					if(activity instanceof FiiNote)
    						parent = ((FiiNote)activity).dataCache.showPanel(R.layout.alarm_editor, false, true, ((FiiNote)activity).dataCache.scrollListener);
    					else if(activity instanceof CalendarActivity)
    						parent = ((CalendarActivity)activity).pageView.showPanel(R.layout.alarm_editor, false, true, ((CalendarActivity)activity).pageView.scrollListener);
    					else if(activity instanceof BrowserActivity)
    						parent = ((BrowserActivity)activity).scrollLayout.showPanel(R.layout.alarm_editor, false, true, ((BrowserActivity)activity).scrollLayout.scrollListener);
    					else
    						return;
    					new AlarmEditor(activity, parent, ad, true);
    					return;
    				}
    				break;
    			}
    			// File picker result: the returned path is taken as the sound as-is.
    			case 18: {
    				try
    				{
    					String result = data.getStringExtra("RESULT_PATH");
    					if(result!=null)
    					{
    						ad.sound = result;
    						AppSettings.setSound(ad.sound);
    					}
    				} catch(Throwable t) {
    					View parent;

						if(activity instanceof FiiNote)
							parent = ((FiiNote)activity).dataCache.showPanel(R.layout.alarm_editor, false, true, ((FiiNote)activity).dataCache.scrollListener);
						else if(activity instanceof CalendarActivity)
							parent = ((CalendarActivity)activity).pageView.showPanel(R.layout.alarm_editor, false, true, ((CalendarActivity)activity).pageView.scrollListener);
						else if(activity instanceof BrowserActivity)
							parent = ((BrowserActivity)activity).scrollLayout.showPanel(R.layout.alarm_editor, false, true, ((BrowserActivity)activity).scrollLayout.scrollListener);
						else
							return;
						new AlarmEditor(activity, parent, ad, true);
    					throw t;
    				}
    				break;
    			}
    			}
			}
			// Reached after a successful case and after any non-OK result. The editor is built
			// with refresh true, so it opens in the detail view.
			View parent;
    		if(activity instanceof FiiNote)
    			parent = ((FiiNote)activity).dataCache.showPanel(R.layout.alarm_editor, false, true, ((FiiNote)activity).dataCache.scrollListener);
    		else if(activity instanceof CalendarActivity)
    			parent = ((CalendarActivity)activity).pageView.showPanel(R.layout.alarm_editor, false, true, ((CalendarActivity)activity).pageView.scrollListener);
    		else if(activity instanceof BrowserActivity)
    			parent = ((BrowserActivity)activity).scrollLayout.showPanel(R.layout.alarm_editor, false, true, ((BrowserActivity)activity).scrollLayout.scrollListener);
    		else
    			return;
            new AlarmEditor(activity, parent, ad, true);
		}
	}

	/**
	 * The countdown_format template gets the reminder label for %2 and the coloured countdown from
	 * AlarmData.formatCountdown, grey and green, for %1, so the template must contain %1.
	 */
	void showCountdown(long timeDiff) {
		CharSequence cs = activity.getString(R.string.countdown_format).replace("%2", activity.getString(R.string.reminder_label));
		SpannableStringBuilder sb = new SpannableStringBuilder(cs);
		cs = AlarmData.formatCountdown(activity, timeDiff, 0xFF888888, 0xFF00FF00);
		sb.replace(TextUtils.indexOf(sb, "%1"), TextUtils.indexOf(sb, "%1")+2, cs);
		remainingText.setText(sb);
	}
	
	void bindAlarm(AlarmData alarm) {
		// Refreshed first, so that getCurrent and the before and after counts read below are up to
		// date.
		AlarmStore.getInstance().refresh();
    	// An id of -1 marks an unsaved alarm, which has no original to compare against.
    	originalAlarm = (alarm==null||alarm.id==-1)?null:alarm;
    	// With no alarm given, the store's current alarm is edited as a copy with itself as the
    	// original. Failing that, a new alarm is built for the present time from the default
    	// volume, vibrate, snooze and unlock settings.
    	if(alarm==null)
    	{
    		currentAlarm = AlarmStore.getInstance().getCurrent();
    		if(currentAlarm==null)
    			currentAlarm = new AlarmData(Calendar.getInstance(), false
    					, AppSettings.forContext(activity).defaultVolume
    					, AppSettings.forContext(activity).defaultVibrate
    					, AppSettings.forContext(activity).defaultSnooze
    					, AppSettings.forContext(activity).defaultUnlock);
    		else
    		{
    			originalAlarm = currentAlarm;
    			currentAlarm = currentAlarm.copy();
    		}
    	} else currentAlarm = alarm.id==-1?alarm:alarm.copy();
        ringtoneUri = currentAlarm.sound;
        if(ringtoneUri==null)
        {
        	ringtoneUri = AppSettings.forContext((Context)null).defaultRingtone;
        	if(ringtoneUri==null)
        		ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
        }
        // Only a new alarm takes the fallback as its sound. An existing alarm with a null sound
        // keeps null, which leaves the sound toggle off and the ringtone text disabled.
        if(originalAlarm==null)
        	currentAlarm.sound = ringtoneUri;
		// Save is enabled only when there is an original record to update.
		this.saveButton.setEnabled(originalAlarm!=null);
		repeatLabel.setText(AlarmEditor.buildCountLabel(activity, AlarmStore.getInstance().beforeCount, AlarmStore.getInstance().afterCount));
		// The counter shows the original's id over the total. For a new alarm it shows total plus
		// one, so 3 before and 2 after gives 6 over the add label.
		if(originalAlarm!=null)
			countLabel.setText("<  "+originalAlarm.id+"  /  "+(AlarmStore.getInstance().beforeCount+AlarmStore.getInstance().afterCount)+"  >");
		else countLabel.setText("<  "+(AlarmStore.getInstance().beforeCount+AlarmStore.getInstance().afterCount+1)+"  /  "+activity.getString(R.string.add)+" *  >");
		memoText.setText(currentAlarm.memo);
        // Toggles as bound here: mondayToggle shows snooze, tuesdayToggle unlock, ringtoneToggle
        // bpMode and snoozeToggle lockTime.
        sundayToggle.setSelected(currentAlarm.sunday);
        mondayToggle.setSelected(currentAlarm.snooze);
        tuesdayToggle.setSelected(currentAlarm.unlock);
        vibrateToggle.setSelected(currentAlarm.vibrate);
        soundToggle.setSelected(currentAlarm.sound!=null);
        ringtoneToggle.setSelected(currentAlarm.bpMode);
        snoozeToggle.setSelected(currentAlarm.lockTime);
        // In bpMode, the sound toggle, its companion view and the volume spinner are all disabled.
        FileUtils.setEnabledState(this.soundToggle, !currentAlarm.bpMode);
        FileUtils.setEnabledState(activity.findViewById(R.id.checkbox_layout), !currentAlarm.bpMode);
        FileUtils.setEnabledState(this.volumeSpinner, !currentAlarm.bpMode);
        dateText.setText(currentAlarm.getTitle());
    	// A set day with month -1 reads as every month, and one with year -1 as every year;
    	// otherwise, including when no day is set, the label is once.
    	if(currentAlarm.day!=-1)
    	{
    		if(currentAlarm.month==-1)
    			this.dateButton.setText(R.string.exportTypeEveryMonth);
    		else if(currentAlarm.year==-1)
    			this.dateButton.setText(R.string.exportTypeEveryYear);
    		else
    			this.dateButton.setText(R.string.date_once);
    	} else this.dateButton.setText(R.string.date_once);
    	// Unless refresh already set it, the detail view opens when the alarm has a memo,
    	// weekdays, vibrate, no sound or bpMode, that is, anything beyond a plain timed alarm.
    	if(!noTimeSet)
    	{
    	noTimeSet = !(currentAlarm.memo==null&&currentAlarm.weekDays==0&&currentAlarm.vibrate==false&&currentAlarm.sound!=null&&!currentAlarm.bpMode);
    	}
    	if(noTimeSet)
    	{
    		titleView.setVisibility(View.GONE);
    		contentView.setVisibility(View.VISIBLE);
    		clearButton.setVisibility(View.VISIBLE);
    	}
		// An hour of -1 means no time is set.
		if(currentAlarm.hour!=-1)
		{
        	timeText.setText(FileUtils.formatTime(currentAlarm.hour, currentAlarm.minute, AppFormats.get().use12Hour));
        	dateSummaryText.setText(currentAlarm.getTimeLabel());
			// The picker and the countdown are updated only in the picker view, and the countdown
			// only for a time still in the future.
			if(!noTimeSet)
			{
        		timePicker.setCurrentHour(currentAlarm.hour);
        		timePicker.setCurrentMinute(currentAlarm.minute);
        	long timeDiff = currentAlarm.getDate().getTime()-System.currentTimeMillis();
        	if(timeDiff>0)
        	{
        		showCountdown(timeDiff);
        	} else remainingText.setText("");
			}
		} else
		{
			// With no time set, the labels are cleared and the picker starts at the current hour
			// and minute.
			dateSummaryText.setText(null);
        	timeText.setText(null);
        	Calendar cl = Calendar.getInstance();
        	timePicker.setCurrentHour(cl.get(Calendar.HOUR_OF_DAY));
    		timePicker.setCurrentMinute(cl.get(Calendar.MINUTE));
    		remainingText.setText("");
		}
        // The title is shown even when there is no sound; the text is then only disabled.
        ringtoneText.setEnabled(currentAlarm.sound!=null);
        ringtoneText.setText(ringtoneTitle(ringtoneUri));
        // The file label is cleared when the note at filePath can no longer be found.
        if(currentAlarm.filePath!=null)
        {
        	NoteEntry ne = NoteStorage.findNote(currentAlarm.filePath, null);
        	if(ne!=null)
                fileText.setText(ne.getLabel(true));
        	else fileText.setText(null);
        } else fileText.setText(null);
        int volIndex = currentAlarm.volume;
        // spinner rows: 0, 1, 5, 15, 30 and custom
        volumeSpinner.setSelection(volIndex==0||volIndex==1?volIndex:(volIndex==5?2:(volIndex==15?3:(volIndex==30?4:5))));
        // When ringing is on, the button shows the normal label at fontPercent 100 and otherwise
        // the percent, for example 80 gives 80%; when ringing is off, it shows the default label.
        volumeButton.setText(this.currentAlarm.ringing?(AppSettings.forContext(activity).fontPercent==100?activity.getString(R.string.volume_normal):(AppSettings.forContext(activity).fontPercent+"%")):activity.getString(R.string.volume_default));
        
        // Cleared after the picker was set above, so applyPickedTime ignores the picker until
        // timeEdited is set again.
        timeEdited = false;
        // repeatToggle carries the save-and-close listener and is enabled only for a valid alarm.
        repeatToggle.setEnabled(currentAlarm.isValid());
	}

	/**
	 * In FiiNote the message goes to the message bar with a change action wired to
	 * AlertConfirmListener and an OK action; other hosts show a long Toast.
	 */
	void showMessage(String message) {
		if(activity instanceof FiiNote)
			((FiiNote)activity).messageBar.show(message, activity.getString(R.string.change_label), new AlertConfirmListener(this), activity.getString(android.R.string.ok), null, null, true, true, true, 0, true, true);
		else Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	// Moves the alarm to the time shown in the picker, on the next day if that time has passed
	void applyPickedTime() {
		// Runs only in the picker view and only after an edit.
		if(!noTimeSet&&timeEdited)
		{
			timeEdited = false;
			Calendar cl = Calendar.getInstance();
			cl.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			cl.set(Calendar.MINUTE, timePicker.getCurrentMinute());
			// Seconds and milliseconds stay those of now, so a picked minute compares with the
			// present moment. For example, at 14:30 picking 09:15 gives a negative diff and the
			// date moves to tomorrow, while picking 16:00 stays today. A diff of exactly 0 leaves
			// the alarm unchanged.
			long timeDiff = cl.getTime().getTime()-System.currentTimeMillis();
			if(timeDiff!=0)
			{
				if(timeDiff<0) cl.add(Calendar.DATE, 1);
				currentAlarm.year = cl.get(Calendar.YEAR);
				currentAlarm.month = cl.get(Calendar.MONTH);
				currentAlarm.day = cl.get(Calendar.DATE);
				currentAlarm.hour = timePicker.getCurrentHour();
				currentAlarm.minute = timePicker.getCurrentMinute();
				dateText.setText(currentAlarm.getTitle());
				timeText.setText(FileUtils.formatTime(currentAlarm.hour, currentAlarm.minute, AppFormats.get().use12Hour));
				dateSummaryText.setText(currentAlarm.getTimeLabel());
			}
		}
	}

	// Stores and schedules the alarm; returns the text to show, or null
	String commitAlarm() {
		String result = null;
		// An empty or blank memo is stored as null.
		currentAlarm.memo = memoText.getText().toString().trim();
		if(currentAlarm.memo.length()==0) currentAlarm.memo = null;
		// These choices are written to AppSettings before the validity check, so they are kept
		// even when the alarm is not saved.
		AppSettings.setVolume(currentAlarm.volume);
		AppSettings.setRinging(currentAlarm.ringing);
		AppSettings.setSnooze(currentAlarm.snooze);
		AppSettings.setUnlock(currentAlarm.unlock);
		// Saves only a valid alarm that is new or differs from the original; otherwise null is
		// returned.
		if(currentAlarm.isValid()
				&&(originalAlarm==null||!currentAlarm.isSameAs(originalAlarm)))
		{
            // A record reported by findConflict is removed before the edited alarm is saved, and
            // the original record is removed after the save.
            AlarmData lastRecord = AlarmStore.getInstance().findConflict(currentAlarm);
            if(lastRecord!=null)
	    		AlarmStore.getInstance().removeAlarm(activity, lastRecord);
            AlarmStore.getInstance().saveAlarm(activity, currentAlarm);
            if(originalAlarm!=null)
        		AlarmStore.getInstance().removeAlarm(activity, originalAlarm);
            
            AlarmStore dr = AlarmStore.getInstance();
            final Context context = activity;
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, CallAlarm.class);
            // The data uri built from the alarm key keeps each alarm's PendingIntent apart.
            // Request code 0 is shared, and FLAG_UPDATE_CURRENT would otherwise overwrite the
            // extras of another alarm's matching intent.
            intent.setData(Uri.parse("fiinote_alarm://"+currentAlarm.key));
            if(currentAlarm.filePath!=null)
            intent.putExtra("FILE", currentAlarm.filePath);
            // Packs the six timing fields, comma-separated: weekDays, year, month, day, hour,
            // minute. For example, day 5 of every month at 8:30 with no weekdays gives
            // 0,-1,-1,5,8,30.
            intent.putExtra("WEEK", currentAlarm.weekDays+","+currentAlarm.year+","+currentAlarm.month+","+currentAlarm.day+","+currentAlarm.hour+","+currentAlarm.minute);
            // VOL carries the ringing flag and RING carries the volume level.
            intent.putExtra("VOL", currentAlarm.ringing);
            intent.putExtra("VIB", currentAlarm.vibrate);
            intent.putExtra("BP", currentAlarm.bpMode);
            intent.putExtra("LT", currentAlarm.lockTime);
            intent.putExtra("RING", currentAlarm.volume);
            // No sound is sent as an empty string.
            intent.putExtra("SND", currentAlarm.sound==null?"":currentAlarm.sound);
            intent.putExtra("SNZ", currentAlarm.snooze);
            intent.putExtra("UNL", currentAlarm.unlock);
            // Android requires a mutability flag on PendingIntent for recent target versions;
            // FLAG_IMMUTABLE is used here.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Date alarmTime = currentAlarm.getDate();
            String nt = null;
            if(alarmTime!=null)
			{
				long timeDiff = alarmTime.getTime()-System.currentTimeMillis();
				// A time already past is not scheduled: a Toast is shown, the store's pending
				// state is cleared, and the message stays null.
				if(timeDiff<0)
				{
					Toast.makeText(context, R.string.alarm_time_passed, Toast.LENGTH_LONG).show();
					dr.clearPending(context);
				} else {
					// Schedules the broadcast at the alarm time, passing the alarm's show intent.
					FileUtils.setAlarm(am, alarmTime.getTime(), pi, currentAlarm.getShowIntent(context));
					Log.d("FreeNote", "[Alarm set after]"+(timeDiff/1000/60)+" minutes");
					if(currentAlarm.needsRefresh())
						AlarmStore.update(context);
					// The message joins the remaining-time text with the repeat description.
					nt = currentAlarm.describeRemaining(context, timeDiff);
					nt+= currentAlarm.describeRepeat(context);
				}
			}
            // The message is returned for a new alarm, or when keepsSchedule reports false against
            // the original.
            if(originalAlarm==null||!currentAlarm.keepsSchedule(originalAlarm))
            	result = nt;
		}
		return result;
	}

	/**
	 * Resets the date and time fields to -1 and weekDays to 0, the unset values that bindAlarm
	 * tests, clears the matching labels and disables repeatToggle. Nothing is saved here.
	 */
	void clearSchedule() {
		AlarmData alarm = currentAlarm;
		alarm.durationMinutes = 0;
		alarm.minute = -1;
		alarm.hour = -1;
		alarm.day = -1;
		alarm.month = -1;
		alarm.year = -1;
		alarm.weekDays = 0;
		dateSummaryText.setText(null);
		timeText.setText(null);
		dateText.setText(null);
		dateButton.setText(R.string.date_once);
		repeatToggle.setEnabled(false);
	}

	// Takes the memo into the working copy, as commitAlarm does, without saving
	void syncAlarm() {
		currentAlarm.memo = memoText.getText().toString().trim();
		if(currentAlarm.memo.length()==0) currentAlarm.memo = null;
	}

	// Back from the detail view to the time picker, which then sets the alarm time again
	void showPicker() {
		// Clearing the flag lets applyPickedTime act again. The picker moves to the alarm time
		// only when an hour is set and otherwise keeps its position.
		noTimeSet = false;
		titleView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);
		if(currentAlarm.hour!=-1)
		{
			timePicker.setCurrentHour(currentAlarm.hour);
			timePicker.setCurrentMinute(currentAlarm.minute);
		}
	}
}
