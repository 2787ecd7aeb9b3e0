/*
 * Builds drawing elements through the registered painters the way drawing mode draws them, saves
 * them inside a note, reads the note back and compares the elements by the records they write.
 * setUp initialises storage and binds the colour registry, which drawn, textBox and the group and
 * image code look up by type number. written turns one element into its class name plus its type
 * and writeTo output, and elements applies it along the layer's linked list from head through
 * next, so two layers compare as lists of strings. Further tests check a text box's line spacing
 * after drawing and that Layer.read skips a record whose type has no painter.
 */
package com.selrara.fiinote.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorItem;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.CurveShape;
import com.selrara.fiinote.canvas.element.DrawElement;
import com.selrara.fiinote.canvas.element.GroupElement;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.Marker;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.canvas.element.TextBox2;
import com.selrara.fiinote.colorpicker.ColorPickerPrefs;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A page's drawing layer with each kind of element, saved with its note and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerTest {
	/**
	 * Application context, set again before every test.
	 */
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		StoragePaths.storageState = -1;
		NoteStorage.initStorage(context, true);
		// Binding comes before any ColorPickerBinder.get, since every painter and element below is
		// looked up by type through it.
		ColorRegistry.ColorPickerBinder.bind(context, new ColorPickerPrefs(context));
	}

	@After
	public void tearDown() {
		NoteStorage.resetStorage(false);
	}

	/** An element of type drawn through its painter, as drawing mode draws it. */
	private static CurveShape drawn(int type, float... xy) {
		// The type number picks the painter; each painter used here is a ColorItem.
		ColorItem pen = (ColorItem) ColorRegistry.ColorPickerBinder.get(type);
		// The point buffer holds three floats per point: three points (six values) give 9 floats,
		// two points give 6.
		CurveShape shape = (CurveShape) pen.createElement(0xff336699, new float[xy.length / 2 * 3], 1f);
		// The first x, y pair starts the stroke; every later pair is added as a quad by the loop.
		pen.beginStroke(shape, xy[0], xy[1], 0, 1f);
		for (int i = 2; i < xy.length; i += 2)
			pen.addQuad(shape, false, xy[i], xy[i + 1], 0, new Rect(0, 0, Integer.MIN_VALUE, 0), null, null, 1f);
		// release ends the stroke, after which the shape is complete and can be written.
		pen.release(shape);
		return shape;
	}

	private static TextBox2 textBox(String text, float x, float y) {
		// Painter 40 makes text boxes; it gets colour 0 and no point buffer.
		TextBox2 box = (TextBox2) ColorRegistry.ColorPickerBinder.get(40).createElement(0, null, 1f);
		box.text = new FiiSpannableStringBuilder(text);
		box.width = 120;
		box.height = 40;
		// The translation places the box, and updateBounds runs after the size and matrix are set
		// so the bounds follow both.
		box.matrix.setTranslate(x, y);
		box.updateBounds();
		return box;
	}

	/** An element as the note file holds it. */
	private static String written(DrawElement element) throws Exception {
		CharArrayWriter out = new CharArrayWriter();
		DataWriter writer = new DataWriter(out);
		// The type is written ahead of the element's own data, as in a note file, which is how the
		// unknown-type test lays out its pen record too.
		writer.writeInt(element.type);
		element.writeTo(writer, new float[9]);
		writer.close();
		// The class name prefix keeps apart two elements of different classes whose written data
		// happens to match.
		return element.getClass().getSimpleName() + ":" + out;
	}

	private static List<String> elements(NoteDocument doc) throws Exception {
		List<String> all = new ArrayList<>();
		// Walks the body from head through next until null, keeping the layer's order in the list.
		for (DrawElement e = (DrawElement) doc.body.head; e != null; e = (DrawElement) e.next) all.add(written(e));
		return all;
	}

	@Test
	public void aLayerWithEachKindOfElementIsSavedWithItsNoteAndReadBackEqual() throws Exception {
		NoteDocument doc = new NoteDocument("##notes/##unfiled", null, null, null);
		doc.text = new FiiSpannableStringBuilder("Drawing");
		doc.createdAt = System.currentTimeMillis();

		doc.body.add(drawn(1, 10, 10, 40, 30, 80, 20));          // pen stroke with pressure
		doc.body.add(drawn(0, 10, 60, 50, 70));                  // thin stroke
		doc.body.add(drawn(20, 20, 20, 60, 40));                 // eraser
		doc.body.add(drawn(12, 10, 100, 60, 120, 110, 100));     // texture brush
		doc.body.add(drawn(16, 10, 150, 90, 160));               // ruler
		CurveShape frame = drawn(3, 100, 100, 180, 160);         // rectangle, dotted, filled, turned
		frame.flags = 2;
		frame.extraStyle = 0x40336699;
		frame.matrix.setRotate(30, 140, 130);
		doc.body.add(frame);
		CurveShape arrow = drawn(11, 200, 20, 300, 80);          // line with an arrow and a label
		arrow.flags = 8;
		arrow.label = textBox("to do", 250, 50);
		doc.body.add(arrow);
		GroupElement group = (GroupElement) ColorRegistry.ColorPickerBinder.get(60).createElement(0, null, 1f);
		group.children.add(drawn(1, 300, 300, 340, 320));
		group.children.add(textBox("inside", 300, 330));
		// Bounds are recomputed after both children are added and before the frame is set.
		group.recomputeBounds();
		group.setFrame("frame.png", 200, 100, 0.5f);
		doc.body.add(group);
		doc.body.add(textBox("A text box", 20, 400));
		// Painter 9 makes the image from two corners, (50, 500) and (250, 650), held as four
		// floats.
		MediaElement image = (MediaElement) ColorRegistry.ColorPickerBinder.get(9).createElement(0xff000000, new float[] {50, 500, 250, 650}, 1f);
		image.pointCount = 4;
		image.path2 = "photo.jpg::Holiday";
		image.pathWidth = 800;
		image.pathHeight = 600;
		image.rotation = 90;
		((ColorItem) ColorRegistry.ColorPickerBinder.get(9)).updatePath(image);
		doc.body.add(image);
		Marker marker = new Marker();
		marker.rect.set(30, 700, 130, 760);
		marker.text = "Step 1";
		// The marker goes to the body's overlay, not its element list, so elements does not see
		// it.
		doc.body.overlay.add(marker, true);
		// Records taken before saving are the expected values for the element list read back.
		List<String> saved = elements(doc);

		doc.dirtyText = doc.dirty = doc.body.layoutDirty = true;
		assertTrue(doc.saveNote(context, false, false, true));
		// The saved note is found by its page name and loaded from that entry.
		NoteEntry entry = NoteStorage.findNote(doc.pageName, null);
		NoteDocument read = NoteDocument.loadFromInfo(entry, -1, false, false);
		assertNotNull(read);

		assertEquals(saved, elements(read));
		// Head is the pen stroke; six steps through next reach the seventh element added, the
		// arrow line after the thin stroke, eraser, texture brush, ruler and rectangle.
		CurveShape line = (CurveShape) ((DrawElement) read.body.head).next.next.next.next.next.next;
		assertEquals("to do", line.label.text.toString());
		assertEquals(1, read.body.overlay.count);
		Marker back = read.body.overlay.items[0];
		// The overlay's one marker must come back with the same rectangle and text.
		assertEquals(marker.rect, back.rect);
		assertEquals("Step 1", back.text);
	}

	@Test
	public void aTextBoxIsLaidOutAtItsNotesTextBoxSpacing() throws Exception {
		NoteDocument doc = new NoteDocument("##notes/##unfiled", null, null, null);
		// the note's text box spacing, the third step, 1.3
		doc.gapB = 2;
		TextBox2 box = textBox("one\ntwo", 20, 20);
		doc.body.add(box);
		// Drawing the layer onto a 200 x 200 bitmap lays out the box with the note's spacing.
		Layer.drawContents(context, ColorRegistry.primary, new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)), new Path(), 1f, doc, null, false, false);
		// Index 2 of lineSpacings matches gapB = 2; a delta of 0 requires the exact same float.
		assertEquals(AppSettings.lineSpacings[2], box.getLayout(1f, false, 0, new TextPaint()).getSpacingMultiplier(), 0f);
	}

	@Test
	public void aRecordOfATypeWithoutAPainterIsSkipped() throws Exception {
		// as a newer version's element would be: its type, its length and its data
		CharArrayWriter out = new CharArrayWriter();
		DataWriter writer = new DataWriter(out);
		writer.writeInt(1);
		writer.writeInt(0);
		writer.writeInt(2);
		writer.writeInt(33);
		writer.writeInt(3);
		writer.write("abc");
		// A known pen stroke follows, written as written() writes it: its type, then writeTo.
		DrawElement pen = drawn(1, 10, 10, 40, 30);
		writer.writeInt(1);
		pen.writeTo(writer, new float[9]);
		writer.close();
		Layer layer = new Layer();
		layer.read(null, null, new DataReader(new CharArrayReader(out.toCharArray())), new NoteDocument(null, null, null, layer),
				100, false, null, -1, new Paint.FontMetricsInt());
		// Only the pen is left after reading, and its record equals the one written.
		assertEquals(1, layer.size);
		assertEquals(written(pen), written((DrawElement) layer.head));
	}
}
