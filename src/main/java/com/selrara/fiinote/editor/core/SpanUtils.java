package com.selrara.fiinote.editor.core;

import com.wallet.univer.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.net.Uri;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.EditorBlockTypes;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.mode.EditorMode;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.ActionSpan;
import com.selrara.fiinote.text.AlignmentSpan2;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.BoldStyleSpan;
import com.selrara.fiinote.text.BulletSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.FormatElement;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.ImageSpan;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiinote.text.NumberingSpan;
import com.selrara.fiinote.text.ScriptPositionSpan;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.HeadingSpan;
import com.selrara.fiinote.text.TextEffectSpan;
import com.selrara.fiinote.wxapi.InputHost;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor's text operations: inserting and deleting at the cursor, the typing style (bold,
 * italic, underline, strikethrough) that newly typed text takes, and the span helpers shared by the
 * editor, the stores and the exporters. Spans are set with their type id as flags, as the codec
 * sets them.
 */
public final class SpanUtils {

	private final InputHost host;

	/** The host when it is the note editor, else null. */
	final FiiNote activity;

	// The cursor position refreshed after the cursor rests, and the latest one.
	int pendingIndex, currentIndex;
	FiiSpannableStringBuilder target;
	private final Handler handler = new DelayedRefreshHandler(this);

	// The typing style: set by the style commands without a selection, applied to what is typed
	// next, and read back from the text whenever the cursor moves.
	private boolean bold, italic, underline, strikethrough;
	private boolean styleFromCommand;

	public SpanUtils(InputHost host) {
		this.host = host;
		this.activity = host instanceof FiiNote ? (FiiNote) host : null;
	}

	/** Text operations apply in the text modes only. */
	final boolean isActive() {
		return EditorBlockTypes.isMode1Or2Or7(host.getMode());
	}

	private Editor editor() {
		return host.getEditor();
	}

	private FiiSpannableStringBuilder text() {
		return (FiiSpannableStringBuilder) editor().getText();
	}

	private int selMin() {
		return Math.min(editor().getSelectionStart(), editor().getSelectionEnd());
	}

	private int selMax() {
		return Math.max(editor().getSelectionStart(), editor().getSelectionEnd());
	}

	// ---- inserting and deleting --------------------------------------------------------------

	/**
	 * Replaces the selection with s and puts the cursor after it. ownLine puts s on a line of its
	 * own; scroll brings the cursor into view. Returns the cursor position after s.
	 */
	public final int insertText(CharSequence s, boolean ownLine, boolean scroll) {
		FiiSpannableStringBuilder text = text();
		int start = Math.max(0, selMin());
		int end = Math.max(0, selMax());
		SpannableStringBuilder insert = new SpannableStringBuilder(s);
		if (ownLine) {
			if (start > 0 && text.charAt(start - 1) != '\n') {
				insert.insert(0, "\n");
			}
			if (end < text.length() && text.charAt(end) != '\n') {
				insert.append('\n');
			}
		}
		text.replace(start, end, insert);
		int pos = start + insert.length();
		if (ownLine && insert.length() > 0 && insert.charAt(insert.length() - 1) == '\n' && pos < text.length()) pos--;
		if (pos > text.length()) pos = text.length();
		Selection.setSelection(text, pos);
		if (scroll) editor().bringPointIntoView(pos);
		return pos;
	}

	/**
	 * Replaces start..end with s and puts the cursor after it. The objects (glyphs, pictures) in
	 * start..end go with their characters: replace alone would stretch one that covers all of
	 * start..end over s.
	 */
	public final void insertAt(CharSequence s, int start, int end) {
		FiiSpannableStringBuilder text = text();
		ArrayList<ReplacementSpan> objects = new ArrayList<ReplacementSpan>();
		for (ReplacementSpan o : text.getSpans(start, end, ReplacementSpan.class))
			if (start < end && text.getSpanStart(o) >= start && text.getSpanEnd(o) <= end)
				objects.add(o);
		text.replace(start, end, s);
		for (ReplacementSpan o : objects)
			text.removeSpan(o);
		Selection.setSelection(text, start + s.length());
	}

	/**
	 * Inserts s, a block as tall as lines text lines, on its own line; select leaves the block
	 * selected.
	 */
	public final void insertLines(CharSequence s, int lines, boolean select, boolean ownLine, boolean scroll) {
		int end = insertText(s, ownLine, scroll);
		if (select) Selection.setSelection(text(), end - s.length(), end);
		if (lines > 1) editor().invalidate();
	}

	/** Deletes the selection, or count characters before the cursor. */
	public final void deleteBackward(int count) {
		FiiSpannableStringBuilder text = text();
		int start = selMin();
		int end = selMax();
		if (start < 0) return;
		if (start == end) start = Math.max(0, end - count);
		if (start == end) return;
		text.delete(start, end);
		Selection.setSelection(text, start);
	}

	/** Moves the cursor by delta characters, within the text. */
	public final void moveCursor(int delta) {
		FiiSpannableStringBuilder text = text();
		int pos = Math.max(0, Math.min(text.length(), editor().getSelectionEnd() + delta));
		Selection.setSelection(text, pos);
	}

	/** Deletes the character before end of text: the object character of a span taken out. */
	public final void removeAt(FiiSpannableStringBuilder text, int end) {
		if (end > 0 && end <= text.length()) text.delete(end - 1, end);
	}

	// ---- clipboard and selection -------------------------------------------------------------

	public final void copy() {
		host.copySelection(true);
	}

	public final void cut() {
		host.copySelection(false);
	}

	public final void paste() {
		host.getOverlay().pasteClipboard();
	}

	public final void selectAll() {
		Selection.selectAll(text());
	}

	public final boolean isSelectionEmpty() {
		return editor().getSelectionStart() == editor().getSelectionEnd();
	}

	/** Selects the line the cursor is in, without its newline. */
	public final void selectParagraph() {
		FiiSpannableStringBuilder text = text();
		int start = findParagraphStart(text, selMin() - 1) + 1;
		int end = TextUtils.indexOf(text, '\n', selMax());
		Selection.setSelection(text, start, end == -1 ? text.length() : end);
	}

	/** Selects the #tag the cursor is in: from the # to the next space or line end. */
	public final void selectTag() {
		FiiSpannableStringBuilder text = text();
		int pos = selMin();
		int start = pos;
		while (start > 0 && text.charAt(start - 1) != '#' && !Character.isWhitespace(text.charAt(start - 1))) start--;
		if (start > 0 && text.charAt(start - 1) == '#') start--;
		int end = pos;
		while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
		Selection.setSelection(text, start, end);
	}

	/** Searches the web for the selected text. */
	public final void searchSelection() {
		if (isSelectionEmpty()) return;
		String query = TextUtils.substring(text(), selMin(), selMax()).replace('\ufffc', ' ').trim();
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra("query", query);
		try {
			((Context) host).startActivity(intent);
		} catch (Exception e) {
			((Context) host).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(query))));
		}
	}

	/** Puts a bullet in front of every selected line that has none. */
	public final void groupSelection() {
		FiiSpannableStringBuilder text = text();
		int start = findParagraphStart(text, selMin() - 1) + 1;
		int end = selMax();
		for (int line = start; line <= end && line <= text.length(); ) {
			if (text.getSpans(line, line, BulletSpan.class).length == 0) {
				text.insert(line, createSpanned("\ufffc", new BulletSpan(0, null)));
				end++;
			}
			int next = TextUtils.indexOf(text, '\n', line);
			if (next == -1) break;
			line = next + 1;
		}
		editor().invalidate();
	}

	/** Asks the host for an image to insert at the cursor. */
	public final void insertImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		if (host instanceof FiiNote) ((FiiNote) host).startActivityForResult(intent, FiiNote.ACTION_RESULT_EX);
	}

	/** level 1 takes one tab off the selected lines, 2 adds one. */
	public final void indent(int level) {
		FiiSpannableStringBuilder text = text();
		int start = findParagraphStart(text, selMin() - 1) + 1;
		int end = selMax();
		for (int line = start; line <= end && line <= text.length(); ) {
			if (level == 2) {
				text.insert(line, "\t");
				end++;
			} else if (line < text.length() && text.charAt(line) == '\t') {
				text.delete(line, line + 1);
				end--;
			}
			int next = TextUtils.indexOf(text, '\n', line);
			if (next == -1 || next >= end) break;
			line = next + 1;
		}
	}

	/** Steps the alignment of the selected paragraphs: normal, centre, opposite, normal. */
	public final void alignSelection() {
		FiiSpannableStringBuilder text = text();
		int start = findParagraphStart(text, selMin() - 1) + 1;
		int end = TextUtils.indexOf(text, '\n', selMax());
		if (end == -1) end = text.length();
		AlignmentSpan2[] old = text.getSpans(start, end, AlignmentSpan2.class);
		Layout.Alignment next = Layout.Alignment.ALIGN_CENTER;
		if (old.length > 0) {
			Layout.Alignment cur = old[old.length - 1].getAlignment();
			next = cur == Layout.Alignment.ALIGN_CENTER ? Layout.Alignment.ALIGN_OPPOSITE
					: cur == Layout.Alignment.ALIGN_OPPOSITE ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_CENTER;
		}
		align(text, start, end, next);
	}

	/**
	 * Gives the paragraphs start..end the alignment. The codec writes an alignment only where it
	 * changes and reads it on to the next change, so the paragraph after, when it has none, is
	 * given the normal alignment as a span of its own.
	 */
	private void align(FiiSpannableStringBuilder text, int start, int end, Layout.Alignment alignment) {
		host.getEditorMode().applyRange(start, end, text);
		for (AlignmentSpan2 span : text.getSpans(start, end, AlignmentSpan2.class)) {
			int spanStart = text.getSpanStart(span), spanEnd = text.getSpanEnd(span);
			text.removeSpan(span);
			if (spanStart < start) {
				AlignmentSpan2 part = new AlignmentSpan2(span.getAlignment());
				text.setSpan(part, spanStart, start, part.getTypeId());
			}
			if (spanEnd > end + 1) {
				AlignmentSpan2 part = new AlignmentSpan2(span.getAlignment());
				text.setSpan(part, end + 1, spanEnd, part.getTypeId());
			}
		}
		// an empty last line has no text to hold a span
		if (start == end) return;
		AlignmentSpan2 span = new AlignmentSpan2(alignment);
		text.setSpan(span, start, end, span.getTypeId());
		int next = end + 1;
		int nextEnd = TextUtils.indexOf(text, '\n', next);
		if (nextEnd == -1) nextEnd = text.length();
		if (next < nextEnd && text.getSpans(next, next + 1, AlignmentSpan2.class).length == 0) {
			span = new AlignmentSpan2(Layout.Alignment.ALIGN_NORMAL);
			text.setSpan(span, next, nextEnd, span.getTypeId());
		}
	}

	// ---- attachments and links ---------------------------------------------------------------

	/**
	 * Copies file into the note's attachment folder and inserts a link to it, shown as name.
	 * keepName keeps the file's name in the folder; audio marks it with the recording sign.
	 */
	public final void insertAttachment(File file, String name, boolean keepName, boolean audio) {
		if (activity == null) return;
		new TaskProgressDialog<>(activity, R.string.please_wait_label, -1,
				new FileLoadTask(this, file, keepName, name, audio ? 3 : 4)).show();
	}

	/**
	 * Inserts a short recording: the file moves into the page's attachments and is shown as its
	 * time and length.
	 */
	public final void addAudio(File file, int seconds) {
		if (AppSettings.currentNote == null) return;
		File copy = com.selrara.fiinote.util.FileUtils.copyToDir(file, AppSettings.currentNote.getAttachDir(), ".mp3", true);
		if (copy != null) insertText(AttachmentSpan2.createAudioSpan(seconds, copy.getName()), false, true);
	}

	/**
	 * Inserts the attachment name under label; ownLine and scroll as for insertText, and audio
	 * marks it with the recording sign instead of the file sign.
	 */
	public final void addAudio(String name, String label, boolean ownLine, boolean scroll, boolean audio) {
		insertText(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(label), name, 4, audio ? 3 : 4), ownLine, scroll);
	}

	/** Inserts a link to page (a page name, optionally + index); note links open the note. */
	public final void insertBookmark(String page, boolean note) {
		insertText(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(page), page, note ? 6 : 5, 4), false, true);
	}

	public final void insertLink(String url) {
		insertText(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(url), url, 3, 4), false, true);
	}

	/** Replaces the link info with one of type to target s, over the same text. */
	public final void applyLink(AttachmentSpan2 info, int type, String s) {
		FiiSpannableStringBuilder text = text();
		int start = text.getSpanStart(info);
		int end = text.getSpanEnd(info);
		if (start < 0) return;
		host.getEditorMode().applyRange(start, end, text);
		text.removeSpan(info);
		applySpan(text, start, end, type, s);
	}

	/** Takes the link info off its text, which stays. */
	public final void removeLink(AttachmentSpan2 info) {
		FiiSpannableStringBuilder text = text();
		int start = text.getSpanStart(info);
		int end = text.getSpanEnd(info);
		if (start < 0) return;
		host.getEditorMode().applyRange(start, end, text);
		text.removeSpan(info);
		editor().invalidate();
	}

	/** Marks the text of the link info as applied. */
	public final void applySpan(AttachmentSpan2 info) {
		info.applyStyle(text(), true);
		editor().invalidate();
	}

	/** A pasted attachment switches the page to show attachments. */
	public final void onAttachmentPasted() {
		if (AppSettings.currentNote != null && !AppSettings.currentNote.hasImages) {
			AppSettings.currentNote.hasImages = true;
			editor().textRenderer.refresh();
		}
	}

	/** A short selection start..end of text that ends in a link takes in the whole link. */
	public final void handleSpanClick(Editable text, int start, int end) {
		AttachmentSpan2[] links = text.getSpans(start, end, AttachmentSpan2.class);
		if (links.length != 1) return;
		int s = text.getSpanStart(links[0]), e = text.getSpanEnd(links[0]);
		if (s < start || e > end) Selection.setSelection(text, Math.min(s, start), Math.max(e, end));
	}

	// ---- typing style ------------------------------------------------------------------------

	/**
	 * The cursor moved to pos: once it rests, the typing style is read from the text before it.
	 */
	public final void setCursor(FiiSpannableStringBuilder text, int pos, boolean show) {
		target = text;
		currentIndex = pos;
		if (!handler.hasMessages(1)) {
			pendingIndex = pos;
			handler.sendEmptyMessageDelayed(1, 150L);
		}
	}

	/** The typing style follows the text just before pos. */
	final void refresh(FiiSpannableStringBuilder text, int pos, boolean show) {
		if (styleFromCommand || text == null) return;
		int at = Math.max(0, Math.min(pos, text.length()) - 1);
		bold = has(text, at, at + 1, BoldStyleSpan.class);
		italic = has(text, at, at + 1, HeadingSpan.class);
		underline = has(text, at, at + 1, FiiUnderlineSpan.class);
		strikethrough = has(text, at, at + 1, FiiStrikethroughSpan.class);
		if (show && editor().editorToolbar != null) editor().invalidate();
	}

	private static boolean has(Spanned text, int start, int end, Class<?> kind) {
		return text.length() > 0 && text.getSpans(start, Math.max(start, end), kind).length > 0;
	}

	public final void refresh() {
		styleFromCommand = false;
		refresh(text(), editor().getSelectionStart(), true);
	}

	public final void reset(FiiSpannableStringBuilder text, int pos, boolean show) {
		styleFromCommand = false;
		handler.removeMessages(1);
		refresh(text, pos, show);
	}

	public final void onTextRemoved() {
		refresh();
	}

	/** Gives the count characters typed at start the typing style set by a command. */
	public final void onTextEdited(FiiSpannableStringBuilder text, int start, int count, boolean force) {
		if (!styleFromCommand && !force) return;
		int end = start + count;
		setStyle(text, start, end, BoldStyleSpan.class, bold);
		setStyle(text, start, end, HeadingSpan.class, italic);
		setStyle(text, start, end, FiiUnderlineSpan.class, underline);
		setStyle(text, start, end, FiiStrikethroughSpan.class, strikethrough);
	}

	private static void setStyle(FiiSpannableStringBuilder text, int start, int end, Class<? extends FormatElement> kind, boolean on) {
		removeSpans(text, start, end, kind);
		if (!on) return;
		FormatElement span = kind == BoldStyleSpan.class ? new BoldStyleSpan()
				: kind == HeadingSpan.class ? new HeadingSpan()
				: kind == FiiUnderlineSpan.class ? new FiiUnderlineSpan() : new FiiStrikethroughSpan();
		text.setSpan(span, start, end, span.getTypeId());
	}

	/**
	 * With a selection the style is turned on over it, or off when all of it has the style already.
	 * Without one it toggles the typing style.
	 */
	private boolean toggle(Class<? extends FormatElement> kind, boolean current) {
		FiiSpannableStringBuilder text = text();
		int start = selMin();
		int end = selMax();
		if (start == end) {
			styleFromCommand = true;
			return !current;
		}
		boolean on = !covers(text, start, end, kind);
		host.getEditorMode().applyRange(start, end, text);
		setStyle(text, start, end, kind, on);
		editor().invalidate();
		return current;
	}

	private static boolean covers(Spanned text, int start, int end, Class<?> kind) {
		for (int i = start; i < end; i++) {
			if (text.getSpans(i, i + 1, kind).length == 0) return false;
		}
		return true;
	}

	public final void applyBold() {
		bold = toggle(BoldStyleSpan.class, bold);
	}

	public final void applyItalic() {
		italic = toggle(HeadingSpan.class, italic);
	}

	public final void applyUnderline() {
		underline = toggle(FiiUnderlineSpan.class, underline);
	}

	public final void applyStrikethrough() {
		strikethrough = toggle(FiiStrikethroughSpan.class, strikethrough);
	}

	// ---- the text style buttons of the top menu ----------------------------------------------

	/** Whether the selection, or the typing style without one, has the style now. */
	private boolean isOn(Class<? extends FormatElement> kind, boolean typing) {
		return selMin() == selMax() ? typing : covers(text(), selMin(), selMax(), kind);
	}

	/** Toggles bold and returns whether it is on now; options 2 to 4 do so for the others. */
	public final boolean isOption1() {
		applyBold();
		return isOn(BoldStyleSpan.class, bold);
	}

	public final boolean isOption2() {
		applyUnderline();
		return isOn(FiiUnderlineSpan.class, underline);
	}

	public final boolean isOption3() {
		applyStrikethrough();
		return isOn(FiiStrikethroughSpan.class, strikethrough);
	}

	public final boolean isOption4() {
		applyItalic();
		return isOn(HeadingSpan.class, italic);
	}

	/** Toggles superscript (1) or subscript (2) over the selection; returns whether it is on now. */
	public final boolean hasStyle(int mode) {
		return toggleMode(ScriptPositionSpan.class, mode);
	}

	/** Toggles the text effect of the given style (1, 3 or 4) over the selection. */
	public final boolean hasSpan(int style) {
		return toggleMode(TextEffectSpan.class, style);
	}

	private boolean toggleMode(Class<? extends FormatElement> kind, int mode) {
		FiiSpannableStringBuilder text = text();
		int start = selMin();
		int end = selMax();
		if (start == end) return false;
		boolean on = false;
		for (int i = start; i < end && !on; i++) {
			FormatElement[] spans = text.getSpans(i, i + 1, kind);
			on = true;
			for (FormatElement span : spans)
				if ((span instanceof ScriptPositionSpan ? ((ScriptPositionSpan) span).mode : ((TextEffectSpan) span).style) == mode) on = false;
		}
		host.getEditorMode().applyRange(start, end, text);
		removeSpans(text, start, end, kind);
		if (on) {
			FormatElement span = kind == ScriptPositionSpan.class ? new ScriptPositionSpan(mode) : new TextEffectSpan(mode);
			text.setSpan(span, start, end, span.getTypeId());
		}
		editor().invalidate();
		return on;
	}

	/** Takes the character styles and sizes off the selection and clears the typing style. */
	public final void clearFormatting() {
		bold = italic = underline = strikethrough = false;
		FiiSpannableStringBuilder text = text();
		int start = selMin();
		int end = selMax();
		if (start == end) return;
		host.getEditorMode().applyRange(start, end, text);
		removeSpans(text, start, end, BoldStyleSpan.class);
		removeSpans(text, start, end, HeadingSpan.class);
		removeSpans(text, start, end, TextEffectSpan.class);
		removeSpans(text, start, end, FiiUnderlineSpan.class);
		removeSpans(text, start, end, FiiStrikethroughSpan.class);
		removeSpans(text, start, end, ScriptPositionSpan.class);
		removeSpans(text, start, end, FontScaleSpan.class);
		editor().invalidate();
	}

	/** Sets the font scale of the selection to percent of the base size. */
	public final void setZoom(int percent) {
		if (selMin() == selMax()) return;
		applyScale(host.getEditorMode(), text(), selMin(), selMax(), percent / 100.0F);
		editor().invalidate();
	}

	/**
	 * Aligns the selected paragraphs. Returns true when the alignment shown in the menu
	 * (AppSettings.alignment) changed.
	 */
	public final boolean setAlignment(Layout.Alignment alignment) {
		FiiSpannableStringBuilder text = text();
		int start = findParagraphStart(text, selMin() - 1) + 1;
		int end = TextUtils.indexOf(text, '\n', selMax());
		if (end == -1) end = text.length();
		align(text, start, end, alignment);
		editor().invalidate();
		if (AppSettings.alignment == alignment) return false;
		AppSettings.alignment = alignment;
		return true;
	}

	/** An encrypted note that is not unlocked keeps its style. */
	public final boolean isLocked() {
		return host.isLocked();
	}

	public final boolean canEdit() {
		return isActive();
	}

	/** Highlights start..end with color behind the text; a zero alpha takes the highlight off. */
	public final void applyStyle(FiiSpannableStringBuilder text, int start, int end, int color, boolean auto) {
		host.getEditorMode().applyRange(start, end, text);
		removeSpans(text, start, end, HighlightSpan.class);
		if (Color.alpha(color) != 0 || auto) {
			HighlightSpan span = new HighlightSpan(color, auto);
			text.setSpan(span, start, end, span.getTypeId());
		}
		editor().invalidate();
	}

	// ---- static span helpers -----------------------------------------------------------------

	/** Sets a link of the given attachment type to content over start..end. */
	public static void applySpan(Spannable text, int start, int end, int type, String content) {
		AttachmentSpan2 span = new AttachmentSpan2(type, content);
		text.setSpan(span, start, end, span.getTypeId());
	}

	/**
	 * Scales the text of start..end to percent of the base size; fontScale 0 leaves the size table
	 * to decide the multiplier.
	 */
	public static void addFloatSpan(Spannable text, int start, int end, int percent, float fontScale) {
		FontScaleSpan span = new FontScaleSpan(percent);
		span.setFontScale(fontScale);
		text.setSpan(span, start, end, span.getTypeId());
	}

	/** Index of the last character of the line holding pos: the one before its newline. */
	public static int findLineEnd(SpannableStringBuilder text, int pos) {
		int end = TextUtils.indexOf(text, '\n', pos);
		return (end == -1 ? text.length() : end) - 1;
	}

	/** Index of the newline before the paragraph holding pos, or -1 for the first paragraph. */
	public static int findParagraphStart(CharSequence text, int pos) {
		for (int i = Math.min(pos, text.length() - 1); i >= 0; i--) {
			if (text.charAt(i) == '\n') return i;
		}
		return -1;
	}

	/** Start of the body: the position after the first line (the title line). */
	public static int findBodyStart(CharSequence text) {
		int nl = TextUtils.indexOf(text, '\n');
		return nl == -1 ? text.length() : nl + 1;
	}

	/**
	 * End of the calculation block at the end of the text: the position after the last line that
	 * is not a calculation line.
	 */
	public static int findBlockEnd(FiiSpannableStringBuilder text) {
		int end = text.length();
		while (end > 0) {
			int start = findParagraphStart(text, end - 1) + 1;
			if (start >= end || "+-*/^=".indexOf(text.charAt(start)) == -1) break;
			end = start == 0 ? 0 : start - 1;
		}
		return end;
	}

	/**
	 * The start of the first empty line from line fromLine on, counting lines from 0; lines are
	 * added when toLine is passed without one.
	 */
	public static int findFreeLine(FiiSpannableStringBuilder text, int fromLine, int toLine) {
		int line = 0, pos = 0;
		while (line < fromLine) {
			int nl = TextUtils.indexOf(text, '\n', pos);
			if (nl == -1) {
				text.append('\n');
				nl = text.length() - 1;
			}
			pos = nl + 1;
			line++;
		}
		while (true) {
			int nl = TextUtils.indexOf(text, '\n', pos);
			if (nl == pos || (nl == -1 && pos == text.length())) return pos;
			if (nl == -1 || line >= toLine) {
				if (nl == -1) text.append('\n');
				else text.insert(nl, "\n");
				return (nl == -1 ? text.length() : nl + 1);
			}
			pos = nl + 1;
			line++;
		}
	}

	/** Index of the last character before end that is not whitespace, or -1. */
	public static int lastContentIndex(SpannableStringBuilder text, int end) {
		for (int i = Math.min(end, text.length()) - 1; i >= 0; i--) {
			if (!Character.isWhitespace(text.charAt(i))) return i;
		}
		return -1;
	}

	/**
	 * Strikes start..end through, or takes the strikethrough off it, recording the range for undo
	 * first when mode is given.
	 */
	public static void applyBlockStyle(EditorMode mode, FiiSpannableStringBuilder text, int start, int end, boolean on) {
		if (mode != null)
			mode.applyRange(start, end, text);
		removeSpans(text, start, end, FiiStrikethroughSpan.class);
		if (on) {
			FiiStrikethroughSpan span = new FiiStrikethroughSpan();
			text.setSpan(span, start, end, span.getTypeId());
		}
	}

	/** Extends the paragraph spans over start..end to whole lines, recording for undo first. */
	public static void applyParagraph(EditorMode mode, FiiSpannableStringBuilder text, int start, int end) {
		if (mode != null)
			mode.applyRange(start, end, text);
		simplify(text);
	}

	/**
	 * Removes spans of the class from start..end; the parts of a span outside the range stay as
	 * copies.
	 */
	public static void removeSpans(Spannable text, int start, int end, Class<? extends FormatElement> kind) {
		for (FormatElement span : text.getSpans(start, end, kind)) {
			int spanStart = text.getSpanStart(span);
			int spanEnd = text.getSpanEnd(span);
			if (spanEnd <= start || spanStart >= end) continue;
			text.removeSpan(span);
			if (spanStart < start)
				text.setSpan(span.copy(), spanStart, start, span.getTypeId());
			if (spanEnd > end)
				text.setSpan(span.copy(), end, spanEnd, span.getTypeId());
		}
	}

	/** Colours the text of start..end, recording the range for undo first when mode is given. */
	public static void setColor(EditorMode mode, FiiSpannableStringBuilder text, int start, int end, int color) {
		if (mode != null)
			mode.applyRange(start, end, text);
		removeSpans(text, start, end, TextColorSpan.class);
		TextColorSpan span = new TextColorSpan(color);
		text.setSpan(span, start, end, span.getTypeId());
	}

	/** Takes the text colour off start..end. */
	public static void clearColor(EditorMode mode, FiiSpannableStringBuilder text, int start, int end) {
		if (mode != null)
			mode.applyRange(start, end, text);
		removeSpans(text, start, end, TextColorSpan.class);
	}

	/** Underlines start..end as a calculated result, or takes the mark off. */
	public static void markRange(EditorMode mode, FiiSpannableStringBuilder text, int start, int end, boolean on) {
		if (mode != null)
			mode.applyRange(start, end, text);
		removeSpans(text, start, end, FiiUnderlineSpan.class);
		if (on && start < end) {
			FiiUnderlineSpan span = new FiiUnderlineSpan();
			text.setSpan(span, start, end, span.getTypeId());
		}
	}

	/** Sets the font scale of start..end to scale times the base size. */
	public static void applyScale(EditorMode mode, FiiSpannableStringBuilder text, int start, int end, float scale) {
		if (mode != null)
			mode.applyRange(start, end, text);
		removeSpans(text, start, end, FontScaleSpan.class);
		if (scale != 1.0F) addFloatSpan(text, start, end, (int) (scale * 100.0F + 0.5F), 0.0F);
	}

	/** Replaces start..end of text with content, leaving the cursor after it in the editor. */
	public static void replaceText(InputHost host, FiiSpannableStringBuilder text, int start, int end, CharSequence content) {
		text.replace(start, end, content);
		if (host.getEditor().getText() == text) Selection.setSelection(text, start + content.length());
	}

	/** s with one span over all of it. */
	public static FiiSpannableStringBuilder createSpanned(String s, Object span) {
		FiiSpannableStringBuilder sb = new FiiSpannableStringBuilder(s);
		sb.setSpan(span, 0, sb.length(), span instanceof FormatElement ? ((FormatElement) span).getTypeId() : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	public static FiiSpannableStringBuilder toSpannable(CharSequence s) {
		return s instanceof FiiSpannableStringBuilder ? (FiiSpannableStringBuilder) s : new FiiSpannableStringBuilder(s == null ? "" : s);
	}

	/** s in color. */
	public static SpannableStringBuilder colored(String s, int color) {
		SpannableStringBuilder sb = new SpannableStringBuilder(s);
		sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/** s shown as a link: underlined in the link colour. */
	public static SpannableStringBuilder toLink(String s) {
		SpannableStringBuilder sb = new SpannableStringBuilder(s);
		sb.setSpan(new UnderlineSpan(), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(AppSettings.get((Context) null).linkColor), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/** Removes the note spans that cover nothing. */
	public static void normalize(SpannableStringBuilder text) {
		for (FormatElement span : text.getSpans(0, text.length(), FormatElement.class)) {
			if (text.getSpanStart(span) >= text.getSpanEnd(span)) text.removeSpan(span);
		}
	}

	/** Stretches the paragraph spans (alignment, lists) to whole lines. */
	public static void simplify(SpannableStringBuilder text) {
		for (AlignmentSpan2 span : text.getSpans(0, text.length(), AlignmentSpan2.class)) {
			int start = findParagraphStart(text, text.getSpanStart(span) - 1) + 1;
			int end = TextUtils.indexOf(text, '\n', Math.max(start, text.getSpanEnd(span) - 1));
			text.setSpan(span, start, end == -1 ? text.length() : end, span.getTypeId());
		}
	}

	/** Drops the whitespace at the end of text. */
	public static void trim(SpannableStringBuilder text) {
		int end = lastContentIndex(text, text.length()) + 1;
		if (end < text.length()) text.delete(end, text.length());
	}

	/** The attachment type of a file by its extension: 1 picture, 2 sound, 7 video, 8 other. */
	public static int attachmentTypeFor(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp") || ext.equals("webp"))
			return 1;
		if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("ogg") || ext.equals("m4a") || ext.equals("aac"))
			return 2;
		if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("mkv") || ext.equals("webm"))
			return 7;
		return 8;
	}

	/** The text flags for a shared text's encoding name: 1 for UTF-16 texts, else 0. */
	public static int parseFlags(String encoding) {
		return encoding != null && encoding.toUpperCase().startsWith("UTF-16") ? 1 : 0;
	}

	/**
	 * A copy of start..end of text with its note spans. storageId and pageName name the note the
	 * text came from, for its attachments; scale resizes glyph and image spans (0 keeps them).
	 * withSpans false copies plain text; whole keeps spans that reach outside the range whole.
	 */
	public static FiiSpannableStringBuilder extractRange(CharSequence text, int start, int end, String storageId, String pageName,
			float scale, boolean withSpans, boolean whole) {
		FiiSpannableStringBuilder out = new FiiSpannableStringBuilder(TextUtils.substring(text, start, end));
		if (!withSpans || !(text instanceof Spanned)) return out;
		Spanned sp = (Spanned) text;
		for (FormatElement span : sp.getSpans(start, end, FormatElement.class)) {
			int s = sp.getSpanStart(span), e = sp.getSpanEnd(span);
			if (!whole && (s < start || e > end) && (e - s) == 1) continue;
			s = Math.max(s, start) - start;
			e = Math.min(e, end) - start;
			if (s > e) continue;
			FormatElement copy = span.copy();
			if (scale != 0.0F && copy instanceof com.selrara.fiinote.text.Scalable) {
				((com.selrara.fiinote.text.Scalable) copy).applyScale(scale, null);
			}
			if (storageId != null && copy instanceof AttachmentSpan && pageName != null) {
				((AttachmentSpan) copy).setPath(storageId, pageName);
			}
			out.setSpan(copy, s, e, copy.getTypeId());
		}
		return out;
	}

	public static FiiSpannableStringBuilder extractRange(CharSequence text, int start, int end, String storageId, String pageName, float scale) {
		return extractRange(text, start, end, storageId, pageName, scale, true, true);
	}

	/**
	 * The plain text of builder from position on, as shared outside the app: check boxes as [ ]
	 * or [x], bullets as a dot, other objects left out. rtl marks the text right to left.
	 */
	public static String buildContent(float scale, int color, int spacing, Typeface typeface, boolean rtl, boolean italic,
			FiiSpannableStringBuilder builder, int position) {
		StringBuilder out = new StringBuilder();
		if (rtl) out.append('\u200f');
		for (int i = Math.max(0, position); i < builder.length(); i++) {
			char c = builder.charAt(i);
			if (c != '\ufffc') {
				out.append(c);
				continue;
			}
			com.selrara.fiinote.text.CheckBoxSpan[] boxes = builder.getSpans(i, i + 1, com.selrara.fiinote.text.CheckBoxSpan.class);
			if (boxes.length > 0) out.append(boxes[boxes.length - 1].isChecked() ? "[x] " : "[ ] ");
			else if (builder.getSpans(i, i + 1, BulletSpan.class).length > 0) out.append("\u2022 ");
		}
		return out.toString();
	}

	// ---- taps on spans -----------------------------------------------------------------------

	/** The attachment at view point x, y of the editor, or null. */
	public static AttachmentSpan findAttachment(Editor editor, FiiSpannableStringBuilder text, int x, int y, boolean viewCoordinates) {
		Layout layout = editor.getLayout();
		if (layout == null) return null;
		int off = editor.getAccurateOffset(layout, x, y, viewCoordinates);
		if (off < 0 || off >= text.length()) return null;
		AttachmentSpan[] spans = text.getSpans(off, off + 1, AttachmentSpan.class);
		return spans.length == 0 ? null : spans[spans.length - 1];
	}

	/** Taps the span drawn at x, y, if it acts on taps. */
	public static boolean clickSpanAt(Editor editor, int x, int y, boolean viewCoordinates) {
		Layout layout = editor.getLayout();
		if (layout == null) return false;
		int off = editor.getAccurateOffset(layout, x, y, viewCoordinates);
		if (off < 0) return false;
		return handleSpanClick(editor, off);
	}

	/** Taps the acting span on the character at off. */
	public static boolean handleSpanClick(Editor editor, int off) {
		Spanned text = editor.getText();
		if (off < 0 || off >= text.length()) return false;
		ActionSpan[] spans = text.getSpans(off, off + 1, ActionSpan.class);
		for (int i = spans.length - 1; i >= 0; i--) {
			if (text.getSpanStart(spans[i]) <= off) {
				spans[i].onClick(editor);
				return true;
			}
		}
		return false;
	}

	/** Opens the attachment or link on the character at off. */
	public static void openSpan(Editor editor, int off) {
		Spanned text = editor.getText();
		if (off < 0 || off >= text.length()) return;
		AttachmentSpan2[] links = text.getSpans(off, off + 1, AttachmentSpan2.class);
		if (links.length > 0) {
			links[links.length - 1].onClick(editor);
			return;
		}
		handleSpanClick(editor, off);
	}
}
