/*
 * Checks that note text keeps its characters and formatting spans when SpannedTextCodec writes and
 * reads it. The first test goes through a real NoteDocument save and load, and the others
 * round-trip through char arrays without files. `only` asserts that exactly one span of a kind
 * sits at a range and returns it for field checks. `set` attaches spans the same way in every
 * test. Other tests cover merged ranges, rebuilt alignments, trimming, long text, rejected
 * records, roman labels and checkbox toggling.
 */
package com.selrara.fiinote.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;

import com.selrara.fiinote.AppTestSetup;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SpannedTextCodecTest {

	/** Writes text as NoteDocument saves it and reads it back as NoteDocument loads it. */
	private static FiiSpannableStringBuilder roundTrip(FiiSpannableStringBuilder text) throws IOException {
		// The written chars become the reader's whole input. The stream reader is given no length,
		// unlike readSpannedText in read, and pairs with the WithSize writer.
		CharArrayWriter out = new CharArrayWriter();
		SpannedTextCodec.writeSpannedTextWithSize(new DataWriter(out), text, true);
		DataReader reader = new DataReader(new CharArrayReader(out.toCharArray()));
		return SpannedTextCodec.readSpannedTextFromStream("page", null, reader, 100, false, null, -1, new Paint.FontMetricsInt(), null);
	}

	/**
	 * The whole array length is passed as the record size, so a hand-built record is taken to fill
	 * the array.
	 */
	private static FiiSpannableStringBuilder read(char[] record) throws IOException {
		return SpannedTextCodec.readSpannedText(record.length, "page", null, new DataReader(new CharArrayReader(record)), 100, false, null, -1, null, null);
	}

	/**
	 * Searches the whole text and fails unless exactly one span of the kind is present, then
	 * checks its start and end. The span is returned so callers can assert its fields.
	 */
	private static <T> T only(Spanned text, Class<T> kind, int start, int end) {
		T[] spans = text.getSpans(0, text.length(), kind);
		assertEquals(kind.getSimpleName(), 1, spans.length);
		assertEquals(kind.getSimpleName() + " start", start, text.getSpanStart(spans[0]));
		assertEquals(kind.getSimpleName() + " end", end, text.getSpanEnd(spans[0]));
		return spans[0];
	}

	/**
	 * The span's own type id is used as the flags argument of setSpan.
	 */
	private static void set(FiiSpannableStringBuilder text, FormatElement span, int start, int end) {
		text.setSpan(span, start, end, span.getTypeId());
	}

	@Test
	public void formattedNoteIsSavedAndLoadedWithItsSpans() throws Exception {
		// The app setup and settings are started before any NoteDocument is made or saved.
		Context context = RuntimeEnvironment.getApplication();
		AppTestSetup.start(context);
		AppSettings.get(context);
		NoteDocument note = new NoteDocument(null, "fmt", null, null);
		// Offsets: the checkbox char is 0..1, "bold" is 11..15 after the newline at 10, and "red"
		// is 16..19.
		note.text = new FiiSpannableStringBuilder("\ufffc buy milk\nbold red");
		set(note.text, new CheckBoxSpan(0, null).setChecked(true), 0, 1);
		set(note.text, new BoldStyleSpan(), 11, 15);
		set(note.text, new TextColorSpan(0xffff0000), 16, 19);
		note.dirtyText = true;
		assertTrue(note.saveNote(context, false, false, false));

		// The note is loaded anew from the path built from the same null folder and "fmt" name, so
		// the spans come from the saved file, not from the object that was saved.
		NoteDocument loaded = NoteDocument.loadFromFile(null, "fmt", new File(NoteDocument.buildNoteFilePath(null, "fmt")), 0, false, false);
		assertNotNull(loaded);
		assertEquals("\ufffc buy milk\nbold red", loaded.text.toString());
		assertTrue(only(loaded.text, CheckBoxSpan.class, 0, 1).isChecked());
		only(loaded.text, BoldStyleSpan.class, 11, 15);
		assertEquals(0xffff0000, only(loaded.text, TextColorSpan.class, 16, 19).color);
	}

	@Test
	public void everyFormatSurvivesWriteAndRead() throws IOException {
		// Offsets: italic and heading share 2..3, and the "2" of x2 is at 17 and of y2 at 20. The
		// newline at 21 puts the bullet char at 22, then the numbering char is at 28 and the
		// checkbox char at 34. "mid" fills 40..43, the end of the text.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("b i u s c h big x2 y2\n\ufffc dot\n\ufffc one\n\ufffc box\nmid");
		set(text, new BoldStyleSpan(), 0, 1);
		set(text, new TextEffectSpan(Typeface.ITALIC), 2, 3);
		set(text, new HeadingSpan(), 2, 3);
		set(text, new FiiUnderlineSpan(), 4, 5);
		set(text, new FiiStrikethroughSpan(), 6, 7);
		set(text, new TextColorSpan(0xff0000ff), 8, 9);
		set(text, new HighlightSpan(0xffffff00, true), 10, 11);
		set(text, new FontScaleSpan(150), 12, 15);
		set(text, new ScriptPositionSpan(1), 17, 18);
		set(text, new ScriptPositionSpan(2), 20, 21);
		set(text, new BulletSpan(0, null), 22, 23);
		set(text, new NumberingSpan(6, 3, true, 0, null), 28, 29);
		set(text, new CheckBoxSpan(0, null), 34, 35);
		set(text, new AlignmentSpan2(Layout.Alignment.ALIGN_CENTER), 40, 43);

		FiiSpannableStringBuilder back = roundTrip(text);

		assertEquals(text.toString(), back.toString());
		only(back, BoldStyleSpan.class, 0, 1);
		assertEquals(Typeface.ITALIC, only(back, TextEffectSpan.class, 2, 3).style);
		only(back, HeadingSpan.class, 2, 3);
		only(back, FiiUnderlineSpan.class, 4, 5);
		only(back, FiiStrikethroughSpan.class, 6, 7);
		assertEquals(0xff0000ff, only(back, TextColorSpan.class, 8, 9).color);
		HighlightSpan highlight = only(back, HighlightSpan.class, 10, 11);
		assertEquals(0xffffff00, highlight.color);
		assertTrue(highlight.autoColor);
		assertEquals(150, only(back, FontScaleSpan.class, 12, 15).getPercent());
		// Both script spans must come back with their own modes, looked up by position because
		// only cannot check two spans of one kind.
		ScriptPositionSpan[] scripts = back.getSpans(0, back.length(), ScriptPositionSpan.class);
		assertEquals(2, scripts.length);
		assertEquals(1, back.getSpans(17, 18, ScriptPositionSpan.class)[0].mode);
		assertEquals(2, back.getSpans(20, 21, ScriptPositionSpan.class)[0].mode);
		only(back, BulletSpan.class, 22, 23);
		NumberingSpan numbering = only(back, NumberingSpan.class, 28, 29);
		// As in the roman-number test, the first argument 6 gives lower-case roman labels, so
		// number 3 reads "iii.". The third constructor argument comes back as the bold field.
		assertEquals("iii.", numbering.getLabel());
		assertTrue(numbering.bold);
		assertFalse(only(back, CheckBoxSpan.class, 34, 35).isChecked());
		// The last alignment runs to the end of the text: its end is not stored.
		assertEquals(Layout.Alignment.ALIGN_CENTER, only(back, AlignmentSpan2.class, 40, 43).getAlignment());
	}

	@Test
	public void romanNumbersPastTenUseTheSubtractiveTens() {
		// 40 becomes xl rather than xxxx, and 99 is XC for 90 plus IX for 9.
		assertEquals("xl.", new NumberingSpan(6, 40, false, 0, null).getLabel());
		assertEquals("xxiii.", new NumberingSpan(6, 23, false, 0, null).getLabel());
		assertEquals("XCIX.", new NumberingSpan(7, 99, false, 0, null).getLabel());
	}

	@Test
	public void sameKindRangesAreMergedAndAlignmentsRebuiltFromChanges() throws IOException {
		// Offsets: the a line is 0..4, b 5..9, c 10..14 and d 15..19, with newlines at 4, 9 and
		// 14.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("aaaa\nbbbb\ncccc\ndddd");
		// Overlapping bold ranges and one inside them still cover 0..9 after the read.
		set(text, new BoldStyleSpan(), 0, 6);
		set(text, new BoldStyleSpan(), 4, 9);
		set(text, new BoldStyleSpan(), 5, 7);
		set(text, new AlignmentSpan2(Layout.Alignment.ALIGN_OPPOSITE), 5, 9);
		set(text, new AlignmentSpan2(Layout.Alignment.ALIGN_OPPOSITE), 10, 14);
		set(text, new AlignmentSpan2(Layout.Alignment.ALIGN_CENTER), 15, 19);

		FiiSpannableStringBuilder back = roundTrip(text);

		// Bold must cover exactly 0..9, the union of the three ranges, checked char by char
		// because the read may return one span or several.
		for (int i = 0; i < back.length(); i++) {
			assertEquals("bold at " + i, i < 9, back.getSpans(i, i + 1, BoldStyleSpan.class).length > 0);
		}
		// Adjacent equal alignments are one change, which lasts until the next change.
		assertEquals(2, back.getSpans(0, back.length(), AlignmentSpan2.class).length);
		// The opposite span now runs from 5 to 15, where the center change starts. It covers the
		// newline at 9 and the gap at 14 that the two written spans left out.
		AlignmentSpan2 opposite = back.getSpans(5, 6, AlignmentSpan2.class)[0];
		assertEquals(Layout.Alignment.ALIGN_OPPOSITE, opposite.getAlignment());
		assertEquals(5, back.getSpanStart(opposite));
		assertEquals(15, back.getSpanEnd(opposite));
		assertEquals(Layout.Alignment.ALIGN_CENTER, back.getSpans(16, 17, AlignmentSpan2.class)[0].getAlignment());
	}

	@Test
	public void trailingBlanksAreTrimmedAndLongTextUsesTheLongFormat() throws IOException {
		// The blanks after the newline are trimmed along with that newline, and the bold range
		// 0..5 is cut back to the remaining 0..2.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("ab\n \t");
		set(text, new BoldStyleSpan(), 0, 5);
		FiiSpannableStringBuilder back = roundTrip(text);
		assertEquals("ab", back.toString());
		only(back, BoldStyleSpan.class, 0, 2);
		// A final newline with nothing after it is kept, while text made only of blanks and a
		// newline reads back as null.
		assertEquals("ab\n", roundTrip(new FiiSpannableStringBuilder("ab\n")).toString());
		assertNull(roundTrip(new FiiSpannableStringBuilder("  \n ")));

		// The loop stops at 4616 lines of 13 chars, which is 60008 chars, so with "end" the text
		// is 60011 long and the underline sits deep inside it at 55000..55010.
		StringBuilder longText = new StringBuilder();
		while (longText.length() < 60000) longText.append("line of text\n");
		text = new FiiSpannableStringBuilder(longText + "end");
		set(text, new FiiUnderlineSpan(), 55000, 55010);
		back = roundTrip(text);
		assertEquals(text.toString(), back.toString());
		only(back, FiiUnderlineSpan.class, 55000, 55010);
	}

	@Test
	public void malformedRecordsAreRejected() throws IOException {
		// Each record is a header varint, then the string "abc", then the remaining varints, and
		// every one must make read throw IOException.
		int[][] records = {
				{2},                // header whose low byte is not 1
				{1, 3, 0, 1},       // unknown tag 3
				{1, 110, 2, 1},     // bold range with start after end
		};
		for (int[] fields : records) {
			CharArrayWriter out = new CharArrayWriter();
			DataWriter writer = new DataWriter(out);
			writer.writeVarInt(fields[0]);
			writer.writeString("abc");
			for (int i = 1; i < fields.length; i++) writer.writeVarInt(fields[i]);
			try {
				read(out.toCharArray());
				fail("read " + java.util.Arrays.toString(fields));
			} catch (IOException expected) {
			}
		}
		// A size shorter than the record runs past it.
		CharArrayWriter out = new CharArrayWriter();
		SpannedTextCodec.writeSpannedText(new DataWriter(out), new FiiSpannableStringBuilder("abc"), false);
		try {
			// The record holds at least the three chars of "abc", which is more than the size 2
			// given here.
			SpannedTextCodec.readSpannedText(2, "page", null, new DataReader(new CharArrayReader(out.toCharArray())), 100, false, null, -1, null, null);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void tickingACheckboxStrikesItsLineAndUntickingClearsIt() {
		// Offsets: the checkbox char is 0, " milk" runs 1..6, and the newline at 6 is left
		// unstruck.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("\ufffc milk\nbread");
		CheckBoxSpan box = new CheckBoxSpan(0, null);
		set(text, box, 0, 1);
		box.applyToLine(null, text, 0);
		assertTrue(box.isChecked());
		only(text, FiiStrikethroughSpan.class, 1, 6);
		box.applyToLine(null, text, 0);
		assertFalse(box.isChecked());
		assertEquals(0, text.getSpans(0, text.length(), FiiStrikethroughSpan.class).length);
	}
}
