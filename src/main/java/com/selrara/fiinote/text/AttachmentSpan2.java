/*
 * Defines a clickable span that tags an attachment, link or sound recording inside note text,
 * along with static helpers that build such tagged text. The span keeps a numeric type and a
 * content string, which readFrom and writeTo serialise, and onClick dispatches on the type to load
 * a page, open a path, play or share a file, or show a link panel. Several methods find the span's
 * group the same way: they take the last ListMarkerSpan at the span's end, then widen back to the
 * earliest AttachmentSpan2 that covers that marker's start. createAudioSpan and
 * appendAttachmentScaled build that layout, and selection, highlighting and export all depend on
 * it.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.leftmenu.ActionPanel;
import com.selrara.fiinote.preview.LinkResolver;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.NoteFolder;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.storage.loader.DrawContext;
import com.selrara.fiinote.notes.NoteEntry;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentSpan2 extends ClickableSpan implements ActionSpan,NoteSpanHandler,FormatElement {

	/**
	 * Payload read according to type: a page key with an optional '+' action code (type 2), a path
	 * (type 3), a file name relative to the current note's attachment directory (type 4), or a
	 * link string (type 1).
	 */
	public CharSequence content;
	public int type;
	/**
	 * Set by applyStyle and checked in updateDrawState to draw the grey look; writeTo does not
	 * write it.
	 */
	private transient boolean disabled = false;
	public transient boolean highlighted = false;

	protected AttachmentSpan2() { }
	public AttachmentSpan2(int type,CharSequence content) {
		this.content = content;		
		this.type = type;
	}
	
	/**
	 * Builds a sound tag made of the current time as HH:mm, a space, the duration and a trailing
	 * U+FFFC marker character.
	 */
	public static FiiSpannableStringBuilder createAudioSpan(int seconds,String soundId) {
		
		// Durations of a minute or more use minutes and seconds: 75 gives 1'15" and 42 gives 42".
		String seconds_ = seconds>=60?(seconds/60+"'"+seconds%60+"\""):(seconds%60+"\"");
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		FiiSpannableStringBuilder soundTag = new FiiSpannableStringBuilder(format.format(new Date()));
		soundTag.append(" ").append(seconds_).append((char) 0xfffc);
		SpanUtils.applySpan(soundTag,0,soundTag.length(),4,soundId);
		// The duration sits just before the marker. For "12:30 1'15"" plus the marker, the length
		// is 12, so the range is 6 to 11.
		soundTag.setSpan(new ScriptPositionSpan(1),soundTag.length()-1-seconds_.length(),soundTag.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		soundTag.setSpan(new FontScaleSpan(65),soundTag.length()-1-seconds_.length(),soundTag.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// onClick looks for a kind-3 marker at the end of a hidden audio span before it attaches
		// the sound key.
		soundTag.setSpan(new ListMarkerSpan(3,0,null), soundTag.length()-1, soundTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The space is appended after the explicit ranges are set, so it falls outside all of
		// them.
		soundTag.append(' ');
		return soundTag;
	}
	
	/**
	 * Uses the current note and appends a trailing space.
	 */
	public static FiiSpannableStringBuilder appendAttachment(FiiSpannableStringBuilder result,String newItem,int spanType,int kind) {
		return appendAttachmentScaled(result,newItem,spanType,kind,true,null);
	}

	public static FiiSpannableStringBuilder appendAttachmentScaled(FiiSpannableStringBuilder result,String newItem,int spanType,int kind,boolean appendNl,NoteDocument appNote) {
		// The marker character goes at the end, and a ListMarkerSpan of the given kind covers
		// exactly that character.
		result.append((char) 0xfffc);
		ListMarkerSpan prefix = new ListMarkerSpan(kind,0,null);
		float filterTime = 0.7f;
		if(appNote == null)
			appNote = AppSettings.currentNote;
		// Only link spans whose item starts with "0_" get a symbol, taken from the rest of the
		// item, so "0_abc" gives "abc". The group count comes from the folder store only in
		// display mode 0.
		if(appNote != null && spanType == 1 && newItem.startsWith("0_")) {
			prefix.symbol = newItem.substring(2);

			if(appNote.displayMode == 0)
				prefix.groupCount = NoteStorage.storeForPath(AppSettings.currentFolder).indexOf(prefix.symbol,appNote.pageName)+1;
			else
				prefix.groupCount = 0;
		}
		result.setSpan(prefix,result.length()-1,result.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Covers the whole builder from index 0, which includes any text the caller had already
		// put in result.
		SpanUtils.applySpan(result,0,result.length(),spanType,newItem);
		if(appNote != null)
			filterTime = 0.7f/appNote.scaleFactor((int)(AppSettings.contentWidth-14*AppSettings.density*2));
		// A float span is added only below 1.0, as a whole number: 0.5 becomes 50, and 0.7 with no
		// note becomes 70.
		if(filterTime < 1.0f)
			SpanUtils.addFloatSpan(result,0,result.length()-1,(int)(100*filterTime),0.0f);
		if(appendNl)
			result.append(' ');
		return result;
	}

	/**
	 * Returns the sanitised label text that sits between the start of the group and the start of
	 * its marker. It returns null when the span is detached, no marker is present, the label is
	 * blank, or the label holds another U+FFFC.
	 */
	private String findTextBeforeSpan(FiiSpannableStringBuilder text) {
		int end = text.getSpanEnd(this);
		if(end == -1) return null;
		ListMarkerSpan[] lms = text.getSpans(end,end, ListMarkerSpan.class);
		if(lms.length == 0) return null;
		int lastPiece = text.getSpanStart(lms[lms.length-1]);
		int lastPiece_ = lastPiece;
		AttachmentSpan2[] spans = text.getSpans(lastPiece,lastPiece, AttachmentSpan2.class);
		for(AttachmentSpan2 span : spans) {
			int start = text.getSpanStart(span);
			if(start < lastPiece_) lastPiece_ = start;
		}
		String str = TextUtils.substring(text,lastPiece_,lastPiece).trim();
		if(str.length() == 0 || str.indexOf(0xfffc)!=-1) return null;
		return FileUtils.sanitize(str);
	}

	/**
	 * Uses the label as the export name, adding the content's extension when the label lacks it.
	 * Without a label it uses the content's own file name. Any file already at the destination is
	 * removed before the export task runs.
	 */
	public void saveCopyTo(FiiNote note,FiiSpannableStringBuilder text,String directory) {
		String content_ = content.toString();
		String name = findTextBeforeSpan(text);
		if(name == null) name = new File(content_).getName();
		else {
			String ext = FileUtils.extensionOf(content_);
			if(!name.toLowerCase().endsWith(ext.toLowerCase()))
				name = name + ext;
		}

		File dest = new File(directory,name);
		dest.delete();

		new TaskProgressDialog<>(note,R.string.please_wait,-1,new ExportFileTask(this,content_,dest,note)).show();
	}

	/**
	 * Compares canonical paths after adding a trailing separator, so "/n/att" does not accept
	 * "/n/attX/f". Any IOException gives false.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			if(!base.endsWith(File.separator))
				base = base + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * For "key+3" the note's label gets "[4]" appended, turning the 0-based line into a 1-based
	 * one. A key with more than one '+' or an unknown note returns null. A non-numeric or negative
	 * line adds no suffix.
	 */
	public static String resolveLinkLabel(String keyName) {
		String result;
		String[] parts = FileUtils.split(keyName,'+');
		if(parts.length > 2) return null;
		NoteEntry storeItem = NoteStorage.findNote(parts[0], (NoteFolder) null);
		if(storeItem != null) {
			result = storeItem.getLabel(true);
			if(parts.length == 2) {
				int lineNum = FileUtils.parseInt(parts[1],-1);
				if(lineNum>=0) result += "["+(lineNum+1)+"]";
			}
		}
		else
			result = null;
		return result;
	}

	/**
	 * Takes the link colour from settings and adds underline and italic to the same range.
	 */
	public static void applyLinkStyle(SpannableStringBuilder sty,int from,int to) {
		int color = AppSettings.get(null).linkColor;
		sty.setSpan(new ForegroundColorSpan(color),from,to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sty.setSpan(new UnderlineSpan(),from,to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sty.setSpan(new StyleSpan(Typeface.ITALIC),from,to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	@Override
	public final int getTypeId() {
		return 33;
	}

	@Override
	public final int readFrom(String tag, String binColor, int myidRef, boolean textIsInChain, DataReader dis, DrawContext ctx, int[] pageSizeWatch) throws IOException {
		// Fields are read in the same order writeTo writes them: the type, then the content.
		type = dis.readInt();
		content = dis.readString();
		// The return value is 2 plus the content length, or just 2 when the content is null.
		return content == null ? 2 : 2 + content.length();
	}

	@Override
	public final void writeTo(DataWriter dos) throws IOException {
		dos.writeInt(type);
		dos.writeString((String) content);
	}

	@Override
	public final void applyStyle(FiiSpannableStringBuilder span,boolean apply) {
		int itemEnd = span.getSpanEnd(this);
		if(itemEnd == -1)
			return;
		ListMarkerSpan[] lms = span.getSpans(itemEnd,itemEnd, ListMarkerSpan.class);
		if(lms.length > 0) {
				lms[lms.length-1].highlighted = apply;
				int lastPiece = span.getSpanStart(lms[lms.length-1]);
				AttachmentSpan2[] as2s = span.getSpans(lastPiece,lastPiece, AttachmentSpan2.class);
				for(AttachmentSpan2 as2:as2s)
					as2.disabled = apply;
		} else
			disabled = apply;
	}

	@Override
	public final void applyNote(FiiNote note,FiiSpannableStringBuilder text) {
		File file = new File(AppSettings.currentNote.getAttachDir()+content);
		if(!isInsideDir(AppSettings.currentNote.getAttachDir(), file) || !file.exists()) {
			note.showMessage(R.string.error_open_file, Toast.LENGTH_LONG);
			return;
		}
		String name = findTextBeforeSpan(text);
		if(name == null) {
			note.sectionValues.shareFileAuto(file);
		}
		else {
			String ext = FileUtils.extensionOf(content.toString());
			if(!name.toLowerCase().endsWith(ext.toLowerCase()))
				name = name + ext;
			File tempDir = StoragePaths.getTempFile();
			tempDir.mkdirs();
			FileUtils.ensureDir(tempDir);
			File dest = new File(tempDir,name);
			new TaskProgressDialog<>(note,R.string.please_wait,-1,new CopyFileTask(this,file,dest,note)).show();
		}
	}

	@Override
	public final void applyNoteFlag(FiiNote note,FiiSpannableStringBuilder text,boolean flag) {
		if(tryApplyNote(note,text)) {
			note.copySelection(!flag);
		}
	}

	/**
	 * Codes below 1000, including ACTION_NONE, open the context menu with this span stored as
	 * pending. The two open codes return true without a menu, and every other code of 1000 or more
	 * returns false.
	 */
	public final boolean handleContextMenu(FiiNote note) {
		int action = getActionCode();
		if (action >= ACTION_HYPERLINK_TEXT_ID) {
			if(action == ACTION_HYPERLINK_TEXT_OPEN || action == ACTION_HYPERLINK_TEXT_OPEN_IN_NEW)
				return true;
		} else {
			note.dialogController.setTag(note.pendingSpan = this);
			note.openContextMenu(note.dialogController);
			return true;
		}
		return false;
	}

	@Override
	public final FormatElement copy() {
		return new AttachmentSpan2(type,content);
	}

	@Override
	public final boolean tryApplyNote(FiiNote note, FiiSpannableStringBuilder text) {
		int itemEnd = text.getSpanEnd(this);
		if(itemEnd == -1) return false;

		int start,realEnd;
		ListMarkerSpan[] lms = text.getSpans(itemEnd,itemEnd, ListMarkerSpan.class);
		if(lms.length > 0) {
			int lastPiece = text.getSpanStart(lms[lms.length-1]);
			realEnd = itemEnd;
			if(realEnd < lastPiece+1) realEnd = lastPiece+1;
			start = lastPiece;

			AttachmentSpan2[] as2s = text.getSpans(lastPiece,lastPiece, AttachmentSpan2.class);
			for(AttachmentSpan2 as2:as2s) {
				int end = text.getSpanStart(as2);
				if(end < start)
					start = end;
			}
		} else {
			start = text.getSpanStart(this);
			realEnd = itemEnd;
		}
		if(start == -1 || start == realEnd) return false;
		Selection.setSelection(text,start,realEnd);
		return true;
	}

	@Override
	public final int getTag() {
		return 126;
	}

	@Override
	public final void clearNote(FiiNote note, FiiSpannableStringBuilder text) {
		if(tryApplyNote(note,text))
			note.clearSelection();
	}

	/**
	 * Only type 2 content with exactly one '+' carries a code, so "page+1003" gives 1003.
	 * Unparsable text or no '+' gives ACTION_NONE.
	 */
	public final int getActionCode() {
		if(type == 2) {
			String[] keyWithExtra = FileUtils.split(content.toString(), '+');
			if(keyWithExtra.length == 2)
				return FileUtils.parseInt(keyWithExtra[1],ACTION_NONE);
		}
		return ACTION_NONE;
	}

	public final boolean isHiddenAudio() {
		// Hidden audio is type 4 content whose first character is '_'.
		return type == 4 && content.charAt(0) == '_';
	}

	@Override
	public void onClick(View widget) {

		// The context comes from a TextBox's note or an Editor's host. Any other widget is
		// ignored.
		Context context;
		if(widget instanceof TextBox)
			context = ((TextBox) widget).note;
		else if(widget instanceof Editor)
			context = (Context) ((Editor)widget).host;
		else
			return;
		if (context instanceof FiiNote) {
			FiiNote note = (FiiNote) context;
			if (type == 2) {
				// Edit modes 3 and 4 stop the opening actions for types 2, 3 and 4.
				if(note.editMode != 3 && note.editMode != 4) {
					int action = getActionCode();
					if (action >= ACTION_HYPERLINK_TEXT_ID) {
						String[] keyWithExtra = FileUtils.split(content.toString(), '+');
						if (action == ACTION_HYPERLINK_TEXT_OPEN)
							note.openTarget(keyWithExtra[0], false);
						else if (action == ACTION_HYPERLINK_TEXT_OPEN_IN_NEW)
							note.openTarget(keyWithExtra[0], true);
					} else
						note.loadPage((String) content, true, true, false);
				}
			} else if (type == 3) {
				if(note.editMode != 3 && note.editMode != 4)
					note.sectionValues.openPath(content.toString());
			}
			else if (type == 4) {
					// This branch relies on the clicked widget being an EditText in order to read
					// its spans.
					Editable etString = ((EditText)widget).getText();
					if(note.editMode != 3 && note.editMode != 4) {
						File file = new File(AppSettings.currentNote.getAttachDir()+content);

						if(!isInsideDir(AppSettings.currentNote.getAttachDir(), file)) {
							note.showMessage(R.string.error_open_file, Toast.LENGTH_LONG);
							return;
						}
						if(!file.exists()) {
							// Refreshes the note from the store before reporting a file that has
							// gone missing.
							AppSettings.currentNote.refreshFromStore(note);
							note.showMessage(R.string.error_open_file, Toast.LENGTH_LONG);
							return;
						}
						String mimeType = note.mimeResolver.getMimeType(FileUtils.extensionOf(content.toString()));

						if (mimeType != null && mimeType.startsWith("audio")) {
							if(isHiddenAudio()) {
								int soundEnd = etString.getSpanEnd(this);
								if(soundEnd != -1) {
									boolean attached = false;
									ListMarkerSpan[] lms = etString.getSpans(soundEnd,soundEnd, ListMarkerSpan.class);
									if(lms.length > 0) {
										ListMarkerSpan lms_ = lms[lms.length-1];
										String title = content.toString();

										// Only a kind-3 marker receives the content as its key and
										// is played directly. Otherwise control falls through to
										// playing by path.
										if(lms_.kind == 3) {
											lms_.key = title;
											attached = true;
										}
										if(attached) {
											note.player.play(lms[lms.length - 1]);
											return;
										}
									}
								}
							}
							note.player.play(AppSettings.currentNote.getAttachDir() + (content), true);
						} else
							note.sectionValues.shareFileSimple(file);
					}
			} else if (type == 1) {
				// This local variable shadows the field and holds the link kind reported by
				// LinkResolver.
				int type = LinkResolver.getType((String) content);
				if (type == -1) return;
				String label = LinkResolver.getText(type, (String) content);
				// Kind-0 links whose label does not start with '#' or '$' open the action panel
				// even in edit modes 3 and 4.
				if (type == 0 && label.length() > 0 && label.charAt(0) != '#'  && label.charAt(0) != '$') {
					View v = note.dataCache.showPanel(R.layout.action_panel, true, true, note.dataCache.scrollListener);
					new ActionPanel(note, v, 3, this, 0, 0, null);
				} else if(note.editMode != 3 && note.editMode != 4)
					LinkResolver.open(note, (String) content, false);
			}
		}
	}

	/**
	 * Codes of 1000 and above mark hyperlink actions, which is why callers compare against
	 * ACTION_HYPERLINK_TEXT_ID with >=.
	 */
	final static int ACTION_NONE = 0;
	final static int ACTION_HYPERLINK_TEXT_ID = 1000;
	final static int ACTION_HYPERLINK_ID = 1001;
	final static int ACTION_PASSWORD_ID = 1002;
	final static int ACTION_HYPERLINK_TEXT_OPEN = 1003;
	final static int ACTION_HYPERLINK_TEXT_OPEN_IN_NEW = 1004;

	@Override
	public void updateDrawState(TextPaint ds) {
		// Codes 1000 to 1002 leave the paint untouched, even when the span is disabled.
		int action = getActionCode();
		if(action == ACTION_HYPERLINK_TEXT_ID || action == ACTION_HYPERLINK_ID || action == ACTION_PASSWORD_ID)
			return;
		if(disabled) {
			ds.bgColor = 0xFF808080;
			ds.setColor	(highlighted ?0xFFFF0000:0xFFC1C1C1);
			return;
		}
		if(action == ACTION_HYPERLINK_TEXT_OPEN || action == ACTION_HYPERLINK_TEXT_OPEN_IN_NEW) {
			// The link colour is set to the current colour, so the superclass adds the underline
			// without recolouring the text.
			ds.linkColor = ds.getColor();
			super.updateDrawState(ds);
		}
		else if(isHiddenAudio()) {
			// Hidden audio gets a translucent background and white text.
			ds.bgColor = 0xC0CEC1C1;
			ds.setColor(0xFFFFFFFF);
		}
		else if(type == 1 && LinkResolver.getType((String) content) == 0) {
			if(highlighted) {
				ds.linkColor = 0xFFFF0000;
				super.updateDrawState(ds);
			}
			else
				ds.setColor(ds.getColor() == 0xFF000000 ? 0xA0333333 : 0xA0CCCCCC);
		}
		else
			super.updateDrawState(ds);
	}
}
