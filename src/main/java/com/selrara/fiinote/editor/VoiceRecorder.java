/*
 * Runs the note editor's voice recorder as a client of a separately bound recording service.
 * bindService connects through RecorderConnection, which stores the remote interface in service;
 * startRecording, stopRecording and refreshState then query it. RecordPollTask, posted on handler,
 * copies the service readings into the counter fields and calls showStatus to update message bar 3
 * or 4. The stop and volume dialogs are built here, and their buttons go to small listener classes
 * that share these package-private fields. releaseService must be called to stop polling and
 * unbind.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiirecorder.IRecordService;
import com.selrara.fiirecorder.RecordService;
import com.wallet.univer.R;

import java.text.NumberFormat;

/*
 * Recording state
 * Stop
 * Record
 * Get state from service
 */
public final class VoiceRecorder {

	/**
	 * Shared formatter with exactly one decimal digit and no grouping; for example, recorderTime
	 * 90 becomes 90/60 = 1.5.
	 */
	private static NumberFormat numberFormat = NumberFormat.getNumberInstance();
	static{
		numberFormat.setGroupingUsed(false);
		numberFormat.setMaximumFractionDigits(1);
		numberFormat.setMinimumFractionDigits(1);
	}

	/**
	 * Views of the volume dialog. seekBarShown is true only while that dialog is open, which
	 * speeds polling to 100 ms.
	 */
	VoiceSeekBar seekBar;
	TextView timeView;
	boolean seekBarShown = false;

	/**
	 * Remote interface set by RecorderConnection. It is null before binding and after
	 * releaseService, so most uses check it first.
	 */
	IRecordService service;
	Intent serviceIntent;
	/**
	 * Level and volume percentage cached from the service; 100 is the default volume step.
	 */
	int db = 10, volume = 100;
	/**
	 * Last readings from the service, formatted by showStatus and buildTimeText, and reset to 0
	 * after a discard or save.
	 */
	int recorderTime = 0;
	long fileSize = 0;
	int silentTime = 0;
	int randomDb;

	final FiiNote activity;
	/**
	 * The stop dialog currently open, or null; refreshState and several listeners dismiss it and
	 * clear this field.
	 */
	AlertDialog dialog;
	private SpannableStringBuilder statusText;
	Handler handler = new Handler();
	/**
	 * Set when startRecording runs before the service is bound; RecorderConnection starts
	 * recording on connection and then clears it.
	 */
	boolean startPending;

	protected VoiceRecorder(FiiNote activity) {
		this.activity = activity;
		// Three characters; the middle object-replacement character gets the record icon, and the
		// whole text gets a grey background.
		statusText = new FiiSpannableStringBuilder(" \uFFFC ");

		Drawable recordIcon = activity.getResources().getDrawable(R.drawable.record_icon);
		statusText.setSpan(new DrawableSpan(recordIcon, 0, 0, 0xCCCCCCCC), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		statusText.setSpan(new BackgroundColorSpan(0xCCCCCCCC), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Callers pass isRecording as stop and an existing file as restart. A recording shows bar 3
	 * with level text, a file alone shows bar 4 with time text, and neither hides both. Returns
	 * true when a bar is shown, and false without changes when statusMode is -1. For example,
	 * recorderTime 150 and fileSize 3072 print as 2.5 and 3.0.
	 */
	final boolean showStatus(boolean silence, boolean stop, boolean restart){
		if(activity.statusMode == -1) return false;

		if(stop||restart){

			if(stop){

				CharSequence msg;
				// While the input is silent, the bar shows the silence label with an ellipsis
				// instead of time and size.
				if(silence) msg = activity.getString(R.string.silence) + "...";
				else msg = String.format(activity.getString(R.string.db_status), numberFormat.format(recorderTime / 60.f), numberFormat.format(fileSize/1024.f));

				// Bar 3 gets both the status and the stop click listeners; bar 4 below gets only
				// the status listener.
				activity.messageBar.show(msg, statusText, dialogClickListener, activity.statusLabel, stopClickListener, null, true, true, false, 3, false, true);

			} else
				activity.messageBar.show(buildTimeText(), activity.statusLabel, dialogClickListener, null, null, null, true, false, false, 4, false, true);

			return true;

		} else
		{
			activity.messageBar.hide(3);
			activity.messageBar.hide(4);
			return false;
		}
	}

	/**
	 * Time, silence and size in record_status_format; for example, 120, 30 and 2048 give 2.0, 0.5
	 * and 2.0.
	 */
	private String buildTimeText(){
		return String.format(activity.getString(R.string.record_status_format), numberFormat.format(recorderTime / 60.f), numberFormat.format(silentTime / 60.f), numberFormat.format(fileSize/1024.f));
	}

	/**
	 * Volume choices with 100 as the default; VolumeMenuClickListener shows the others as +400% to
	 * +1600%.
	 */
	public static final int[] volumeSteps = {100, 500, 900, 1300, 1700};

	/**
	 * 100 gives the default label and any other value its increase; for example, 900 gives +800%.
	 */
	final String volumeText(){
		return volume == 100 ? activity.getString(R.string.volume_default) : "+" + (volume - 100) + "%";
	}

	/**
	 * Created once per recorder and reused each time a bar is shown.
	 */
	ServiceConnection connection = new RecorderConnection(this);
	private View.OnClickListener dialogClickListener = new StatusClickListener(this);
	private View.OnClickListener stopClickListener = new StopClickListener(this);
	private View.OnClickListener resetClickListener = new ResetRecordListener(this);

	/**
	 * Refused with a toast while another client holds the recorder, and does nothing if
	 * FileUtils.checkPermission fails. With a bound service it reads db and volume, sends START,
	 * starts polling and refreshes the bars. Without a service it only sets startPending.
	 */
	public final void startRecording(){
		if(RecordService.inUse) Toast.makeText(activity, R.string.error_record_conflict, Toast.LENGTH_LONG).show();
		else 
			if(FileUtils.checkPermission(activity)){
				activity.player.stop();
				if(service != null){
					try {
						db = service.getDb();
						volume = service.getVolume();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// serviceIntent exists here because service can only be set after bindService
					// has created the intent.
					serviceIntent.putExtra("MSG", "START");
					activity.startService(serviceIntent);
					handler.postDelayed(pollTask, 100);
					refreshState();
				}
				else startPending = true;
			}
	}

	/**
	 * Creates the service intent and binds with auto-create, unless another client holds the
	 * recorder. In that case serviceIntent keeps its previous value, which may be null.
	 */
	protected final void bindService(){
		if(!RecordService.inUse){
			serviceIntent = new Intent(activity, RecordService.class);
			try{
				activity.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
			} catch(Exception e) { e.printStackTrace(); }
		}
	}

	/** Checks if service is recording
	 * 
	 * @return True if the service is recording, false otherwise
	 */
	public final boolean isRecording(){
		// Any remote failure counts as not recording.
		try {
			return service != null && service.isRecording() ;
		} catch (Exception e){
			return false;
		}
	}

	/** Checks state of service
	 * 
	 * @return True if a recording or recorded file status was shown, false otherwise
	 */
	public final boolean refreshState(){
		// Returns false when unbound or on a RemoteException. Otherwise it closes any open stop
		// dialog, copies the counters when a recording or file exists, restarts polling when
		// recording, and returns what showStatus returns.
		if(service != null){
			try {
				boolean idle = service.isFile();
				boolean isRecording = service.isRecording();

				db = service.getDb();
				volume = service.getVolume();				
				if(dialog != null){
					dialog.dismiss(); dialog = null;
				}
				
				if(isRecording||idle){
					recorderTime = service.getRecorderTime();
					silentTime = service.getSilentTime();
					fileSize = service.getFileSize();
				}
				if(isRecording){
					// Removing first keeps at most one pending poll, because each poll posts
					// itself again.
					handler.removeCallbacks(pollTask);
					handler.postDelayed(pollTask, 100);
				}

				return showStatus(false, isRecording, idle);

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** Formats the db level
	 * 
	 * @return Human friendly db text
	 */
	public final String formatDb(){
		return String.format(activity.getString(R.string.button_decibels), db);
	}

	/** Builds the volume and db dialog 
	 */
	public final void showVolumeDialog()
	{
		// The title carries a volume button that opens the step list, and the content has the
		// level seek bar and its label.
		View titleView = ViewInflater.inflate(activity, R.layout.title_recorder);

		TextView tv1 = (TextView) titleView.findViewById(R.id.title_text);
		tv1.setText(R.string.recorder_settings_button);

		Button volumeButton = (Button) titleView.findViewById(R.id.title_right_button);
		volumeButton.setText(volumeText());
		titleView.findViewById(R.id.title_right_button).setOnClickListener(new VolumeMenuClickListener(this, volumeButton));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View content = ViewInflater.inflate(activity, R.layout.volume_control);

		builder.setView(content)
		.setCustomTitle(titleView)
		.setNegativeButton(R.string.dialog_lock, new VolumeNegativeListener(this))
		.setPositiveButton(R.string.default2, new DefaultVolumeListener(this))
		.setOnCancelListener(new ResetCancelListener(this));

		timeView = (TextView) content.findViewById(R.id.inforecorder_tex);
		timeView.setText(formatDb());

		seekBar = (VoiceSeekBar) content.findViewById(R.id.audio_voice_seekBar);
		// Setting seekBarShown makes polling faster and redraw the bar; ResetCancelListener undoes
		// this on cancel.
		seekBarShown = true;
		// The seek bar position comes from the cached db through VoiceSeekBar.positionToPercent.
		seekBar.setProgress(VoiceSeekBar.positionToPercent(db));

		seekBar.setOnSeekBarChangeListener(new VoiceSeekBarListener(this));

		builder.create();
		builder.show();		

	}

	/** Stops recording
	 * 
	 */
	public final void stopRecording() {
		// Polling stops before the remote stop, and the final time, size and silence are then read
		// back for the stop dialog's title.
		handler.removeCallbacks(pollTask);
		if(service != null){
			try {
				service.stopRecord();
				randomDb = 0;
				recorderTime = service.getRecorderTime();
				fileSize = service.getFileSize();
				silentTime = service.getSilentTime();				
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/** Releases and stops the recording service if not recording
	 * 
	 */
	public final void releaseService(){
		// STOP is sent only when the service is not recording, so an active recording keeps going
		// after unbinding. Errors are ignored and the unbind still happens.
		handler.removeCallbacks(pollTask);
		if(service != null){
			try {
				if(!service.isRecording()) {
					serviceIntent.putExtra("MSG", "STOP");
					activity.startService(serviceIntent);
				}
			} catch (Exception e){}

			activity.unbindService(connection);
			// A null service marks this recorder as unbound, so a second call does nothing.
			service = null;
		}
	}

	/** Builds the options dialog
	 * 
	 */
	public final void showStopDialog() 
	{
		// The dialog is titled with the time text and offers save, discard and continue, plus an
		// open view that plays the file. It cannot be cancelled, so it closes only through one of
		// these.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View content = ViewInflater.inflate(activity, R.layout.alert_dialog_record_send);
		builder.setView(content);
		builder.setTitle(buildTimeText());

		View openView = content.findViewById(R.id.opendialog_btn);
		builder.setPositiveButton(R.string.copy_button,new SaveRecordListener( this))
		.setNegativeButton(R.string.discard_recording, new ClearRecordListener( this))
		.setNeutralButton(R.string.dialog_lock, new RestartRecordListener( this))
		.setCancelable(false);

		openView.setOnClickListener(new OpenRecordingListener( this));

		dialog = builder.create();
		// OnShowListener exists from SDK 8; older versions style the buttons right after show
		// instead.
		if(Build.VERSION.SDK_INT >= 8)
			dialog.setOnShowListener(new DialogShowListener( this));
		dialog.show();
		if(Build.VERSION.SDK_INT < 8){
			DialogUtils.styleDialogButtons(dialog);
		}
	}

	/**
	 * A single poll runnable; every post and every removeCallbacks uses this instance, so removing
	 * it works.
	 */
	Runnable pollTask = new RecordPollTask( this);
}
