/*
 * Robolectric tests for a voice memo recorded in FiiNote, with a real RecordService controller
 * bound in place of the system's service. setUp registers the service's binder for bindService and
 * drives FiiNote's lifecycle by hand. It waits for the first note and then for a fresh new note,
 * so each test records into an empty note. pressRecord sends the record key and forwards the
 * service starts the app queued. stop writes a small file at the recording path and presses the
 * message bar's stop. Each test then saves or discards through the stop dialog and checks the
 * editor, the attachment folder and the recording path.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.view.KeyEvent;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiirecorder.RecordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * A voice memo recorded from FiiNote: the record key starts RecordService through VoiceRecorder,
 * the message bar's stop button ends it, and the stop dialog saves it into the note or discards it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMemoTest {
	/**
	 * Written as the recording's content; the saved attachment must match these bytes exactly, so
	 * the content reaches the note unchanged.
	 */
	private static final byte[] SOUND = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

	private Application app;
	/**
	 * Controls the single RecordService instance; its binder is what bindService hands to the app.
	 */
	private ServiceController<RecordService> service;
	/**
	 * Kept so that tests can pause and resume FiiNote.
	 */
	private ActivityController<FiiNote> controller;
	private FiiNote note;
	/**
	 * The path the service records to. stop writes it, and the tests check that it is gone once
	 * the memo is saved or discarded.
	 */
	private File recording;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
		// the system binds VoiceRecorder to the one RecordService, created on the first bind
		Intent bind = new Intent(app, RecordService.class);
		service = Robolectric.buildService(RecordService.class, bind);
		// Robolectric does not create services on bind, so the binder from onBind is registered
		// for the RecordService component, and every bind to it receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.get().onBind(bind));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The launcher activity is resolved through the package manager and its name set on the
		// intent, so FiiNote gets a launcher-style start.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		// Only create runs first, then the service's onCreate, and then the remaining lifecycle
		// steps, with postCreate called explicitly because the steps are driven one by one.
		controller = Robolectric.buildActivity(FiiNote.class, intent).create();
		service.create();
		controller.start().postCreate(null).resume().visible();
		note = controller.get();
		waitLoaded(null);
		String previous = note.getCurrentNote().fileName;
		// newNote loads asynchronously; passing the old file name makes the wait return only once
		// the current note has a different name.
		note.newNote();
		waitLoaded(previous);
		recording = new File(StoragePaths.getRootDir() + "fiirecorder/record.mp3");
	}

	@After
	public void tearDown() {
		service.destroy();
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private void waitLoaded(String previous) throws InterruptedException {
		// Polls up to 200 times, 10 ms apart, and returns silently if the note never loads. With
		// previous null, equals is false for any name, so the loop ends as soon as both current
		// notes are set.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	/** Hands the service the start requests the app sent, as the system does. */
	private void deliverStarts() {
		// Robolectric records startService calls instead of delivering them, so each one is passed
		// to onStartCommand with flags 0 and start id 1 until none remain.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
			service.withIntent(started).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressRecord() {
		// The key goes straight to onKeyDown instead of through view dispatch.
		note.onKeyDown(KeyEvent.KEYCODE_MEDIA_RECORD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_RECORD));
		deliverStarts();
		// VoiceRecorder polls the service 100 ms after the start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(note.voiceRecorder.isRecording());
		// The message bar shows id 3 while the recording runs.
		assertEquals(3, note.messageBar.getActiveId());
	}

	/** Lets the microphone write some sound and presses the message bar's stop. */
	private AlertDialog stop() throws Exception {
		// the microphone's sound as MediaRecorder writes it to the service's path
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write(SOUND);
		}
		// cancelView is the message bar's stop button while a recording runs.
		note.messageBar.cancelView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(note.voiceRecorder.isRecording());
		// the finished file waits in slot 4 while the stop dialog asks what to do with it
		assertEquals(4, note.messageBar.getActiveId());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static AttachmentSpan2 audioLink(Spanned text) {
		// Returns the first AttachmentSpan2 of type 4 in the text, or null when there is none.
		for (AttachmentSpan2 span : text.getSpans(0, text.length(), AttachmentSpan2.class))
			if (span.type == 4)
				return span;
		return null;
	}

	@Test
	public void aSavedRecordingIsMovedIntoTheNoteAndLinkedWithTheRecordingSign() throws Exception {
		pressRecord();
		stop().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AttachmentSpan2 span = null;
		// The file is attached and the span inserted asynchronously, so this polls up to 300
		// times, 10 ms apart.
		for (int i = 0; i < 300 && span == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			span = audioLink(note.editor.getText());
			Thread.sleep(10);
		}
		assertNotNull(span);
		File attached = new File(AppSettings.currentNote.getAttachDir(), span.content.toString());
		assertArrayEquals(SOUND, Files.readAllBytes(attached.toPath()));
		assertFalse(recording.exists());
		// The whole recorder folder must be empty, not just the one file removed.
		assertEquals(0, recording.getParentFile().list().length);
		Spanned text = note.editor.getText();
		// Collects list markers from the start of the text to the span's end; the first of them
		// must have kind 3.
		ListMarkerSpan[] marker = text.getSpans(0, text.getSpanEnd(span), ListMarkerSpan.class);
		assertEquals(3, marker[0].kind);
		// Once the memo is saved, the message bar's active id is back to -1.
		assertEquals(-1, note.messageBar.getActiveId());

		note.saveNote();
		// Reloading the note from storage checks that the link was written to the file and not
		// only kept in the editor.
		NoteDocument saved = NoteDocument.loadFromInfo(NoteStorage.findNote(note.getCurrentNote().fileName, null), -1, false, false);
		assertEquals(span.content.toString(), audioLink(saved.text).content.toString());
	}

	@Test
	public void aRecordingOutlivesLeavingTheNoteAndCanBeDiscarded() throws Exception {
		pressRecord();
		// leaving unbinds but does not stop a running recording; coming back binds to it again
		controller.pause();
		deliverStarts();
		assertEquals(null, note.voiceRecorder.service);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.voiceRecorder.isRecording());

		// The negative button discards the recording, and the dialog that follows is confirmed
		// with its positive button.
		stop().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After discarding, the file is deleted, the bar is cleared and no audio span was
		// inserted.
		assertFalse(recording.exists());
		assertEquals(-1, note.messageBar.getActiveId());
		assertEquals(null, audioLink(note.editor.getText()));
	}
}
