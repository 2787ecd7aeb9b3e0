package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;

import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;
import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.ListMarkerSpan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Results of other activities handed to FiiNote as the system returns them (onActivityResult):
 * a file to attach, a contact, a place and a page bookmark end up in the open note.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultsTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppTestSetup.start(app);
		StoragePaths.storageState = -1;
	}

	@After
	public void tearDown() {
		AppSettings.currentNote = null;
		AppSettings.currentFolder = null;
		NoteStorage.resetStorage(false);
	}

	private FiiNote start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		intent.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		waitLoaded(note, null);
		return note;
	}

	private static void waitLoaded(FiiNote note, String previous) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppSettings.currentNote != null && note.getCurrentNote() != null && !note.getCurrentNote().fileName.equals(previous))
				return;
			Thread.sleep(10);
		}
	}

	private static String newNote(FiiNote note) throws InterruptedException {
		String previous = AppSettings.currentNote == null ? null : note.getCurrentNote().fileName;
		note.newNote();
		waitLoaded(note, previous);
		return note.getCurrentNote().fileName;
	}

	/** The first link span in the editor of the given type, waiting up to 3 s for it. */
	private static AttachmentSpan2 link(FiiNote note, int type) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Spanned text = note.editor.getText();
			for (AttachmentSpan2 span : text.getSpans(0, text.length(), AttachmentSpan2.class))
				if (span.type == type)
					return span;
			Thread.sleep(10);
		}
		return null;
	}

	private static String spanText(FiiNote note, Object span) {
		Spanned text = note.editor.getText();
		return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
	}

	@Test
	public void aFilePickedToAttachIsCopiedIntoTheAttachDirAndLinked() throws Exception {
		FiiNote note = start();
		newNote(note);
		note.editor.append("see: ");
		File picked = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write("minutes of the meeting".getBytes("UTF-8"));
		}

		// the file dialog (request 13) answers with the picked path
		note.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", picked.getAbsolutePath()));
		AttachmentSpan2 span = link(note, 4);
		assertNotNull(span);
		File attached = new File(AppSettings.currentNote.getAttachDir(), span.content.toString());
		assertTrue(attached.getPath(), attached.isFile());
		assertEquals(picked.length(), attached.length());
		// shown with the file sign (kind 4), not the recording sign or another icon
		Spanned text = note.editor.getText();
		ListMarkerSpan[] marker = text.getSpans(0, text.getSpanEnd(span), ListMarkerSpan.class);
		assertEquals(1, marker.length);
		assertEquals(4, marker[0].kind);
	}

	@Test
	public void aPickedContactIsInsertedAsItsNameLinkedToItsUri() throws Exception {
		FiiNote note = start();
		newNote(note);
		Uri contact = Uri.parse("content://com.android.contacts/contacts/lookup/0r1-ABC/1");

		// the contact-name picker (request 38) answers with the contact's uri and name
		note.onActivityResult(38, Activity.RESULT_OK, new Intent().setData(contact).putExtra("CONTACT_NAME", "Ann Lee"));
		AttachmentSpan2 span = link(note, 3);
		assertNotNull(span);
		assertEquals(contact.toString(), span.content.toString());
		assertTrue(spanText(note, span), spanText(note, span).startsWith("Ann Lee"));
	}

	@Test
	public void aPickedPlaceIsInsertedAsAGeoLink() throws Exception {
		FiiNote note = start();
		newNote(note);
		Parcel parcel = Parcel.obtain();
		new PlaceEntity("Bund", new LatLng(31.2304, 121.4737)).writeToParcel(parcel, 0);
		byte[] place = parcel.marshall();
		parcel.recycle();

		// the place picker (pickPlace(false), request 68) answers with the parcelled place
		note.onActivityResult(68, Activity.RESULT_OK, new Intent().putExtra("selected_place", place));
		AttachmentSpan2 span = link(note, 3);
		assertNotNull(span);
		assertEquals("geo:0,0?q=31.2304,121.4737", span.content.toString());
		assertTrue(spanText(note, span), spanText(note, span).startsWith("Bund"));
	}

	@Test
	public void aPickedPageBookmarkLinksToThatPage() throws Exception {
		FiiNote note = start();
		String target = newNote(note);
		note.editor.append("the target page");
		newNote(note);

		// the page chooser (request 27) answers with the page's file name
		note.onActivityResult(27, Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", target));
		AttachmentSpan2 span = link(note, 5);
		assertNotNull(span);
		assertEquals(target, span.content.toString());
	}
}
