/*
 * Runs the recording service under Robolectric as a client would use it. Before each test it
 * creates the service, binds to it through the stub's interface and sends a START command. The
 * tests reach the service's private recorder, and the MediaRecorder inside it, by reflection. This
 * lets them check the shadowed recorder's state, audio source and output path. Each test destroys
 * the service and resets AppSettings afterwards so settings do not carry into the next test.
 */
package com.selrara.fiinote.fiirecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiirecorder.IRecordService;
import com.selrara.fiirecorder.RecordService;
import com.selrara.fiirecorder.RecordServiceStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {
	private Application context;
	private ServiceController<RecordService> controller;
	private IRecordService service;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		AppSettings.get(context);
		// Storage paths are set up before the service is created because the first test compares
		// the recorder's output path with StoragePaths.getRootDir().
		StoragePaths.initDirs(context);
		// As VoiceRecorder: bind, then start with MSG START
		controller = Robolectric.buildService(RecordService.class, new Intent(context, RecordService.class)).create();
		// asInterface wraps the binder returned by onBind, so the tests call isRecording, flag and
		// stopRecord through IRecordService rather than on the service object.
		service = RecordServiceStub.asInterface(controller.get().onBind(controller.getIntent()));
		// The start ids rise with each command: 1 here, then 2 and 3 in the stop test.
		controller.withIntent(new Intent(context, RecordService.class).putExtra("MSG", "START")).startCommand(0, 1);
	}

	@After
	public void tearDown() {
		controller.destroy();
		AppSettings.reset();
	}

	/** The MediaRecorder that the service's Recorder holds (the microphone is the device). */
	private MediaRecorder mediaRecorder() throws Exception {
		// The field names are looked up as strings, so renaming either private field makes this
		// throw NoSuchFieldException and fails every test that calls it.
		Field f = RecordService.class.getDeclaredField("recorder");
		f.setAccessible(true);
		Object recorder = f.get(controller.get());
		f = recorder.getClass().getDeclaredField("mediaRecorder");
		f.setAccessible(true);
		return (MediaRecorder) f.get(recorder);
	}

	@Test
	public void startRecordsTheMicrophoneToItsPath() throws Exception {
		assertTrue(service.isRecording());
		// flag() reads 10 while recording; the stop test expects 0 once recording has ended.
		assertEquals(10, service.flag());
		ShadowMediaRecorder mr = shadowOf(mediaRecorder());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mr.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, mr.getAudioSource());
		assertEquals(StoragePaths.getRootDir() + "fiirecorder/record.mp3", mr.getOutputPath());
	}

	@Test
	public void stopEndsTheServiceOnlyWhenIdle() throws Exception {
		// The recorder is fetched before stopping so its shadow can still be checked after
		// stopRecord releases it.
		MediaRecorder mr = mediaRecorder();
		// A STOP command that arrives while recording is still going on neither ends the recording
		// nor stops the service.
		controller.withIntent(new Intent(context, RecordService.class).putExtra("MSG", "STOP")).startCommand(0, 2);
		assertTrue(service.isRecording());
		assertFalse(shadowOf(controller.get()).isStoppedBySelf());

		service.stopRecord();
		assertFalse(service.isRecording());
		assertEquals(0, service.flag());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(mr).getState());
		// The controller keeps the STOP intent set above, so this delivers STOP again; now that
		// the service is idle, it stops itself.
		controller.startCommand(0, 3);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}
}
