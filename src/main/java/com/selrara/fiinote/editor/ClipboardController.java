/*
 * Handles copy and paste between the note editor and the system clipboard. It also keeps its own
 * record of the last in-app copy: either spanned text or a layer of canvas content, plus temp
 * copies of the attachment files it refers to. That record can be written to a clip file in the
 * temp directory and read back. Copy methods put a plain-text or image entry on the system
 * clipboard, stamp the copy time and fill the saved fields. pasteClipboard asks
 * checkClipboardState which source wins, then inserts saved content, saved text, clipboard text or
 * a generic clip item. On newer systems a fresh screenshot or camera photo found on storage is
 * pushed onto the clipboard first, so it can be pasted.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ColorRegistry;
import com.selrara.fiinote.canvas.element.Layer;
import com.selrara.fiinote.canvas.element.MediaElement;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.gesture2.NoteRenderer;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.BaseState;
import com.selrara.fiinote.storage.NoteDocument;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.SpannedTextCodec;
import com.selrara.fiinote.util.DataReader;
import com.selrara.fiinote.util.DataWriter;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.util.StringUtils;
import com.selrara.fiinote.wxapi.InputHost;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public final class ClipboardController extends BaseState {
	/**
	 * Time in milliseconds of the last copy made here, shared by all instances.
	 * findRecentScreenshot only offers photos newer than it, and resets it to 0 if it lies in the
	 * future.
	 */
	static long copyTime;
	final InputHost owner;

	public ClipboardController(InputHost owner) {
		this.owner = owner;
	}

	/**
	 * Spanned text from the last in-app text copy. It is null after a canvas-content copy, or once
	 * the clipboard is seen holding different text.
	 */
	private FiiSpannableStringBuilder savedText;
	/**
	 * Canvas elements from the last in-app content copy; null after a text copy or a reset.
	 */
	private Layer savedContent;
	/**
	 * Absolute paths of the attachment copies under the temp clip/attach directory; null when
	 * nothing was copied.
	 */
	String[] attachPaths;

	/**
	 * Casts owner to Context, so owner must be one. On newer APIs callers cast the result to
	 * android.content.ClipboardManager, which extends this older type.
	 */
	final ClipboardManager getClipboard() {
		return (ClipboardManager) ((Context) owner)
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	/**
	 * Any exception from getText is swallowed and gives null, so callers treat a failed read like
	 * an empty clipboard.
	 */
	private static CharSequence readClipboardText(ClipboardManager cm) {
		CharSequence seq = null;
		try {
			seq = cm.getText();
		} catch (Exception e) {
		}
		return seq;
	}
	
	/**
	 * pasteClipboard acts on the result: 0 pastes nothing, 1 pastes clipboard text, 2 pastes saved
	 * content, 3 pastes saved text, 4 pastes the generic clip item. On newer APIs the "fiinote"
	 * label set by copyNoteText marks in-app copies. The full flag only matters on older APIs,
	 * where it lets saved content win without reading the clipboard.
	 */
	public final int checkClipboardState(boolean full) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Passing true records the shot's time, so the same file is pushed to the clipboard
			// only once.
			File f = findRecentScreenshot(true);
			android.content.ClipboardManager cm = (android.content.ClipboardManager) getClipboard();
			if (f != null) {
				// 截图中，插入快照
				Uri uri= FileUtils.getUriForFile((Context) owner, f);
				ClipData.Item item;
				if (AppSettings.getSettings(null).uriClip) {
					item=new ClipData.Item(uri);
				}else{
					item=new ClipData.Item(f.getAbsolutePath());
				}
				// The empty label keeps this clip from counting as an in-app copy by label alone.
				ClipData cd = new ClipData("", new String[] { "image/jpeg" }, item);
				AppSettings.setLastClip(uri.toString());
				setClipSafely(cm, cd);
			}
			// With no primary clip at all there is nothing to paste, whatever is saved.
			if (!cm.hasPrimaryClip()) return 0;
			ClipDescription cdes = cm.getPrimaryClipDescription();
			// A clip without the app label still counts as in-app when its text equals the URI or
			// the path of the temp clip.jpg that prepareContentClip writes.
			if (cdes == null || !"fiinote".equals(cdes.getLabel())) {
				CharSequence s = readClipboardText(cm);
				File f2=new File(StoragePaths.getTempFile() + "/clip/clip.jpg");
				if (!FileUtils.getUriForFile((Context) owner, f2).toString().equals(s) &&
						!f2.getAbsolutePath().equals(s)){
					// 非由本app复制
					return savedText != null && (s == null || rejectObjectSpans(s) == null) ? 3 : 4;
				}
				Log.d("FreeNote", "why sumsung change the label: " + cdes);
			}
			// 本app复制
			return savedContent != null ? 2 : (savedText != null ? 3 : 4);
		}
		// Before Honeycomb only a plain-text clipboard exists, so in-app copies are recognised by
		// comparing the clipboard text with savedText.
		if (full && savedContent != null) return 2;
		CharSequence s = readClipboardText(getClipboard());
		// An empty clipboard drops savedText, but saved content can still be pasted.
		if (s == null || s.length() == 0) {
			savedText = null;
			return savedContent != null ? 2 : 0;
		}
		if (savedText == null) { // 不在本app复制，返回剪切板更优先。
			// Foreign text holding U+FFFC is refused; saved content is used if present, else
			// nothing is pasted.
			return rejectObjectSpans(s) == null ? (savedContent != null ? 2
					: 0) : 1;
		}
		// The clipboard changed after the in-app copy, so savedText is dropped and cannot be
		// pasted later. Example: copy "abc" in the app, then "xyz" elsewhere, and this returns 1.
		if (!s.toString().equals(savedText.toString())) {
			savedText = null;
			return rejectObjectSpans(s) == null ? (savedContent != null ? 2
					: 0) : 1;
		}
		// The clipboard still equals the in-app copy, so the saved spanned text is used for its
		// formatting.
		return 3;
	}

	/**
	 * Scans every char and returns null if any is U+FFFC, the object replacement character
	 * standing for an embedded object; otherwise returns s unchanged.
	 */
	private static CharSequence rejectObjectSpans(CharSequence s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == 0xfffc) {
				s = null;
				break;
			}
		}
		return s;
	}

	/**
	 * Runs only when da is non-null and owner.isDirty() is true. It tries the first item's URI as
	 * an image stream, then as a text stream, then as a local file. Next it tries HTML or plain
	 * text, text naming an existing file or an http URL, and finally the URI or intent as an
	 * attachment link. Each success returns at once.
	 */
	public final void pasteFromClip(ClipData da, ClipDescription des) {
		if (da != null && owner.isDirty()) {
			ClipData.Item item = da.getItemAt(0);
			Uri uri = item.getUri();
			if (uri != null) {
				// 粘贴uri
				FileInputStream reader = null;
				try {
					// If no image type is offered this throws, reader stays null, and the text
					// attempt follows.
					reader = ((Context) owner).getContentResolver()
							.openTypedAssetFileDescriptor(uri, "image/*", null)
							.createInputStream();
				} catch (Exception e) {
				}
				if (reader != null) {
					// Only a FiiNote owner outside modes -1 and 6 imports the image stream.
					// Otherwise the stream is closed and the paste ends without trying other
					// forms.
					if (owner.getMode() != -1 && owner.getMode() != 6 && owner instanceof FiiNote) {
						((FiiNote) owner).selectionHandler.importStream(reader);
					} else {
						try {
							reader.close();
						} catch (Exception ee) {
						}
					}
					return;
				}
				try {
					reader = ((Context) owner).getContentResolver()
							.openTypedAssetFileDescriptor(uri, "text/*", null)
							.createInputStream();
					InputStreamReader r = new InputStreamReader(reader, "UTF-8");
					StringBuilder sb = new StringBuilder(128);
					// Reads the whole stream as UTF-8 in chunks of up to 8192 chars.
					char[] cc = new char[8192];
					int l;
					while ((l = r.read(cc)) > 0) {
						sb.append(cc, 0, l);
					}
					// An empty or failing text stream falls through, after finally closes it, to
					// treating the URI as a file.
					if (sb.length() > 0) {
						if (des != null
								&& des.filterMimeTypes("text/html") != null){
							pasteTextWithHtml(sb.toString(), item.getText());
						}else
							insertText(sb.toString());
						return;
					}
				} catch (Exception e) {
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception ee) {
						}
					}
				}
				// The URI string is tried as a file path, and the MIME type looked up from its
				// extension picks image insertion or a plain attachment.
				File file = FileUtils.toFile(uri.toString());
				if (file.exists() && file.isFile()) {
					String s = owner.getPreferences().getMimeType(
							FileUtils.getExtension(file.getName()));
					if (s != null && s.startsWith("image")) {
						insertImageFile(file);
					} else {
						insertFile(file);
					}
					return;
				}
			}
			// 尝试粘贴html
			CharSequence s;
			boolean text;
			// With an HTML description on Jelly Bean and later, the HTML text is preferred and
			// text stays false so the HTML route is taken below. Empty HTML falls back to the
			// plain text, and text=true forces a plain insert.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN&&des != null&&des.filterMimeTypes("text/html") != null) {
				s=item.getHtmlText();
				if (s!=null&&s.length()>0){
					text=false;
				}else {
					s=item.getText();
					text=true;
				}
		
			}else{
				// Here text is false, leaving the choice to the description check below.
				s=item.getText();
				text=false;
			}

			if (s != null) {
				// 粘贴text
				String str = s.toString();
				if (owner instanceof FiiNote) {
					// 尝试识别图片文件
					String u = str.trim();
					// Only strings shorter than 2048 chars are tried as file paths; exceptions
					// from resolving them are ignored.
					if (u.length() < 2048) {
						// 短路径处理
						try {
							File file = FileUtils.toFile(u);

							if (file.exists()) {
								String mime = owner.getPreferences().getMimeType(
										FileUtils.getExtension(u));
								if (mime != null && mime.startsWith("image")) {
									insertImageFile(file);
								} else
									insertFile(file);
								return;
							}
						} catch (Exception e) {

						}
					}
					try {
						if (u.length() > 0) {
							// A lone http token with no spaces, tabs, newlines or U+FFFC that
							// parses as a URL opens the import dialog instead of being inserted. A
							// parse failure falls through to a text paste.
							if (u.toLowerCase().startsWith("http")) {
								if (u.indexOf(' ') == -1
										&& u.indexOf('\t') == -1
										&& u.indexOf('\n') == -1) {
									if (u.indexOf('\ufffc') == -1) {
										new URL(u);
										ImportDialog.showInputDialog(
												(Context) owner, u, false, true,
												false);
										return;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
				// Text holding U+FFFC is dropped entirely rather than inserted.
				if ((s = rejectObjectSpans(s)) != null){
					if (text||des == null
							|| des.filterMimeTypes("text/html") == null){
						insertText(s);
					}else{
						pasteTextWithHtml(s, item.getText());
					}
				}

			} else {
				// With no text, the URI or the intent's URI string is inserted with an attachment
				// span appended by appendAttachment.
				if (uri != null) {
					FiiSpannableStringBuilder t = new FiiSpannableStringBuilder(uri.toString());
					insertText(AttachmentSpan2.appendAttachment(t, uri.toString(),
							3,
							7));
				} else {
					Intent intent = item.getIntent();
					if (intent != null) {
						try {
							// Any Throwable while converting or inserting the intent is swallowed,
							// so the paste silently does nothing.
							String intentUri = intent.toUri(Intent.URI_INTENT_SCHEME);
							FiiSpannableStringBuilder t = new FiiSpannableStringBuilder(
									intentUri);
							insertText(AttachmentSpan2.appendAttachment(t, intentUri,
									3,
									7));
						} catch (Throwable t) {
						}
					}
				}
			}
		}
	}

	/**
	 * content receives the HTML or stream text and html receives the item's plain text. With
	 * richPaste off only the plain text is inserted. Otherwise both are joined by
	 * StringUtils.combine and inserted, and only outside modes -1 and 6.
	 */
	private void pasteTextWithHtml(CharSequence content,CharSequence html){
		if (!AppSettings.getSettings(((Context) owner)).richPaste){
			insertText(html);
			return;
		}
		if (content==null)return;
		if (owner.getMode() != -1 &&owner.getMode() != 6) {
			owner.clearSelection();
			owner.getEditor().categoryController.insertText(StringUtils.combine(content.toString(), html),true,true);
		}
	}
	/**
	 * Records an in-app text copy: the text is kept, referenced files are copied to temp, and any
	 * saved content is cleared.
	 */
	final void setPendingClip(HashSet<String> files, String oldDir, FiiSpannableStringBuilder text) {
		savedText = text;
		attachPaths = copyAttachments(oldDir, files);
		savedContent = null;
	}

	/**
	 * Records a canvas-content copy and returns the image path to offer on the clipboard. It
	 * returns null before Honeycomb or when content is empty. A lone media element whose file
	 * exists is reused; anything else is rendered to the temp clip.jpg.
	 */
	final String prepareContentClip(HashSet<String> files, String oldDir, Layer content, int color) {
		String imagePath;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Clearing clipboard text that still equals the old in-app text makes
			// checkClipboardState see an empty clipboard and return 2 for this content.
			if (savedText != null && savedText.toString().equals(readClipboardText(getClipboard()))) {
				getClipboard().setText(null);
			}
			imagePath = null;
		} else if (content.size != 0) {
			NoteDocument note = AppSettings.currentNote;
			File file = null;
			// 单张图片时直接使用原文件
			if (note != null && content.size == 1 && content.head instanceof MediaElement) {
				MediaElement media = (MediaElement) content.head;
				// The extracted path is tried as given, then relative to the current note's
				// attachment directory; file stays null if neither exists.
				if (media.pathWidth != 0 && media.pathHeight != 0 && media.path2 != null) {
					String path = MediaElement.extractPath(media.path2);
					file = new File(path);
					if (!file.exists()) {
						file = new File(note.getAttachDir() + path);
						if (!file.exists())
							file = null;
					}
				}
			}
			if (file == null) {
				new File(StoragePaths.getTempFile() + "/clip/").mkdirs();
				FileUtils.ensureDir(StoragePaths.getTempFile());
				imagePath = StoragePaths.getTempFile() + "/clip/clip.jpg";
				NoteRenderer.saveShapeImage((Context) owner, ColorRegistry.primary, content, imagePath, color);
			} else if (StoragePaths.getStorageState() != 0) {
				imagePath = file.getAbsolutePath();
			} else {
				new File(StoragePaths.getTempFile() + "/clip/").mkdirs();
				FileUtils.ensureDir(StoragePaths.getTempFile());
				imagePath = StoragePaths.getTempFile() + "/clip/clip.jpg";
				try {
					FileUtils.copyFile(file, new File(imagePath), true);
				} catch (Exception ex) {
					imagePath = file.getAbsolutePath();
				}
			}
		} else {
			imagePath = null;
		}
		// Saved content replaces any saved text, so only one kind is pending.
		savedContent = content;
		attachPaths = copyAttachments(oldDir, files);
		savedText = null;
		return imagePath;
	}

	// 将剪贴板附件复制到当前笔记目录
	final void copyAttachmentsToNote() {
		// Copies each saved attachment into the current note's attachment directory under its own
		// name. Missing sources and failed copies are skipped; nothing happens without an open
		// note or saved paths.
		NoteDocument note = AppSettings.currentNote;
		if (note != null && attachPaths != null) {
			File dir = new File(note.getAttachDir());
			dir.mkdirs();
			for (String path : attachPaths) {
				File source = new File(path);
				if (source.exists()) {
					try {
						FileUtils.copyFile(source, new File(dir, source.getName()), false);
					} catch (Exception ex) {
					}
				}
			}
		}
	}

	/**
	 * Clears the temp clip/attach directory first, so only the latest copy's files remain. Sources
	 * resolve as oldDir + path, so oldDir must end with a separator. The result is trimmed to the
	 * files actually copied, or null if none. Example: 3 paths with one missing source gives an
	 * array of 2.
	 */
	private static String[] copyAttachments(String oldDir,
			HashSet<String> files) {
		if (files.isEmpty())
			return null;
		File dir = new File(StoragePaths.getTempDir() + "clip/attach/");
		FileUtils.clearDir(dir);
		dir.mkdirs();
		FileUtils.ensureDir(StoragePaths.getTempFile());
		String[] resultPaths = new String[files.size()];
		int index = 0;
		for (String path : files) {
			File source = new File(oldDir + path);
			if (source.exists()) {
				File temp = new File(dir, path);
				try {
					FileUtils.copyFile(source, temp, true);
				} catch (Exception ex) {
					continue;
				}
				resultPaths[index++] = temp.getAbsolutePath();
			}
		}
		if (index == 0)
			resultPaths = null;
		else if (index < resultPaths.length)
			resultPaths = Arrays.copyOf(resultPaths, index);
		return resultPaths;
	}

	/**
	 * Any exception from setPrimaryClip is shown as an unknown-error message instead of
	 * propagating.
	 */
	final void setClipSafely(android.content.ClipboardManager cm, ClipData cd) {
		try {
			cm.setPrimaryClip(cd);
		} catch (Exception ex) {
			owner.showMessage(R.string.unknown_error, 0);
		}
	}

	/**
	 * Puts the plain text on the clipboard under the "fiinote" label that checkClipboardState
	 * looks for. Without referenced files, the pending clip is recorded and saved at once.
	 * Otherwise a progress dialog runs ClipChoiceCallback. full picks the success message.
	 */
	public final void copyNoteText(String noteName, FiiSpannableStringBuilder text, boolean full) {
		AppSettings.setLastClip(text.toString());
		HashSet<String> filePaths = new HashSet<String>();
		SpannedTextCodec.collectReferences(text, filePaths, false, null);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getClipboard().setText(text.toString());
		} else {
			// 触发监听器
			setClipSafely((android.content.ClipboardManager) getClipboard(),
					new ClipData("fiinote", new String[] { "text/plain" },
							new ClipData.Item(text.toString())));
			// Stamping the copy time keeps screenshots taken before now from replacing this copy.
			copyTime = System.currentTimeMillis();
		}
		if (filePaths.isEmpty()) {
			setPendingClip(filePaths, noteName, text);
			// save writes the toBytes data to clip.ncl; a failed write is reported with the
			// out-of-memory toast.
			if (!save(StoragePaths.getTempDir() + "clip/", StoragePaths.getTempDir() + "clip/clip.ncl", "clip")) {
				Toast.makeText((Context) owner, R.string.out_of_memory,
						Toast.LENGTH_LONG).show();
			} else {
				owner.showMessage(full?R.string.copy_done:R.string.copy_screenshot, 1);
			}
			FileUtils.ensureDir(StoragePaths.getTempFile());
		} else
			new TaskProgressDialog<HashSet<String>>((Context) owner,
					R.string.copy_loading, -1,
					new ClipChoiceCallback(this, filePaths, noteName, text, full)).show();

	}

	/**
	 * Gathers every file the content references, then leaves the copying to ClipNoteCallback
	 * behind a progress dialog.
	 */
	public final void copyNote(String dir, Layer content, int color,
			boolean text) {
		if (owner instanceof Activity)
			FileUtils.hideKeyboard((Activity) owner);
		HashSet<String> attaches = new HashSet<String>();
		content.addReferencedFiles(attaches, false, null,true);
		new TaskProgressDialog<HashSet<String>>((Context) owner,
				R.string.copy_loading, -1, new ClipNoteCallback(this, attaches, dir,
						content, color, text)).show();
	}

	/**
	 * Copies plain text without touching the saved fields, so checkClipboardState later treats it
	 * as foreign text.
	 */
	public static void copyToSystemClipboard(Context c, String text) {
		((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE))
				.setText(text);
		AppSettings.setLastClip(text);
		copyTime = System.currentTimeMillis();
		Toast.makeText(c, R.string.copy_done, Toast.LENGTH_LONG).show();

	}

	/**
	 * reset clears the saved state so a later paste reads the clipboard. The clip always claims
	 * image/jpeg with an empty label, and the uriClip setting chooses between a content URI and
	 * the absolute path.
	 */
	public final void copyFilePath(String filePath) {
		reset(null);
		File f = FileUtils.toFile(filePath);
		Uri uri = FileUtils.getUriForFile(((Context) owner), f);
		AppSettings.setLastClip(uri.toString());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getClipboard().setText(f.getAbsolutePath());

		} else {
			ClipData.Item item;
			if (AppSettings.getSettings(null).uriClip) {
				item=new ClipData.Item(uri);
			}else{
				item=new ClipData.Item(f.getAbsolutePath());
			}
			ClipData cd = new ClipData("", new String[] { "image/jpeg" }, item);
			setClipSafely((android.content.ClipboardManager) getClipboard(), cd);
			copyTime = System.currentTimeMillis();
		}
		owner.showMessage(R.string.copy_done, 1);

	}

	public final void copyText(String text) {
		copyToSystemClipboard((Context) owner, text);
	}

	@Override
	protected final void reset(Context context) {
		attachPaths = null;
		savedText = null;
		savedContent = null;
	}

	@Override
	protected final byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		out.write(0);
		byte[] array = new byte[8];
		try {
			if (attachPaths == null) {
				FileUtils.writeInt(out, 0, array);
			} else {
				FileUtils.writeInt(out, attachPaths.length, array);
				for (int i = 0; i < attachPaths.length; i++) {
					FileUtils.writeString(out, attachPaths[i], array);
				}
			}
			out.write(savedContent != null ? 1 : 0);
			DataWriter t = new DataWriter(new BufferedWriter(
					new OutputStreamWriter(out, "UTF-8"), 8192));
			SpannedTextCodec.writeSpannedTextWithSize(t, savedText, false);
			if (savedContent != null) {
				savedContent.write(t, null);
			}
			// Closing flushes the buffered UTF-8 writer into out; without it the text part could
			// be missing from the bytes.
			t.close();
		} catch (Exception ex) {
		}
		return out.toByteArray();
	}

	@Override
	protected final void parseBytes(Context context, byte[] array)
			throws IOException {
		byte[] buffer = new byte[8];
		ByteArrayInputStream in = new ByteArrayInputStream(array);
		if (in.read() != 0)
			throw new IOException();
		int t = FileUtils.readInt(in, buffer);
		if (t == 0)
			attachPaths = null;
		else {
			attachPaths = new String[t];
			for (int i = 0; i < t; i++) {
				attachPaths[i] = FileUtils.readString(in, buffer);
			}
		}
		boolean tt = in.read() == 1;
		DataReader reader = new DataReader(new BufferedReader(
				new InputStreamReader(in, "UTF-8"), 8192));
		savedText = SpannedTextCodec
				.readSpannedTextFromStream(null, null, reader, 100,
						false, null, 0, null,null);
		if (tt) {
			savedContent = new Layer();
			savedContent
					.read(null, null, reader, null, 100, false, null,0,null);
		} else
			savedContent = null;
	}

	/** Writes the pending clip where load reads it back; false when that failed. */
	final boolean saveClip() {
		return save(StoragePaths.getTempDir() + "clip/", StoragePaths.getTempDir() + "clip/clip.ncl", "clip");
	}

	/**
	 * A failed load resets every saved field, so no half-read clip can be pasted.
	 */
	public final boolean load(Context activity) {
		if (!load(activity, new File(StoragePaths.getTempDir()
				+ "clip/clip.ncl"))) {
			reset(activity);
			return false;
		} else
			return true;
	}

	// A paste shows only passing dialogs, so when the handwriting selection lets go nothing of the
	// clipboard is left on screen to take down.
	public final void hide() {
	}

	/**
	 * Acts only outside modes -1 and 6, with a note open and owner.isDirty() true. Modes 3, 4 and
	 * 0 pass full=true, letting saved content win on older APIs.
	 */
	public final void pasteClipboard() {
		if (owner.getMode() != -1&&owner.getMode() != 6 && AppSettings.currentNote != null
				&& owner.isDirty()) {
			int r=checkClipboardState(owner.getMode() == 3||owner.getMode() == 4||owner.getMode() == 0);
			if (r != 0) {
				if (r == 2) { // 粘贴自身文件
					// Saved attachments make the paste run behind a progress dialog via
					// ClipPasteCallback.
					if (attachPaths != null) {
						new TaskProgressDialog<Boolean>((Context) owner,
								R.string.copy_loading, -1,
								new ClipPasteCallback(this)).show();
					} else {
						pasteNoteRef(null,null);
					}
				} else if (r == 3) {
					// 粘贴自身内部文字
					if (attachPaths != null) {
						new TaskProgressDialog<Boolean>((Context) owner,
								R.string.copy_loading, -1,
								new ClipRefCallback(this)).show();
					} else {
						insertText(toSpanned(null, null));
					}

				} else if (r == 1) {
					// 文字
					insertText(readClipboardText(getClipboard()));
				} else {
					// 其它
					android.content.ClipboardManager cm = (android.content.ClipboardManager) getClipboard();
					// Failures while reading the primary clip are shown as an unknown-error
					// message.
					try{
						pasteFromClip(cm.getPrimaryClip(), cm.getPrimaryClipDescription());
					}catch (Exception ex){
						owner.showMessage(R.string.unknown_error, 0);
					}
				}

			}

		}
	}
	
	/**
	 * Extracts the whole of savedText with the given note URI and name. savedText must be
	 * non-null, which result 3 from checkClipboardState ensures.
	 */
	final Spanned toSpanned(String noteUri,String noteName){
		FiiSpannableStringBuilder text = savedText;
		if (AppSettings.currentNote != null) {
			AppSettings.currentNote.getAttachDir();
		}
		return SpanUtils.extractRange(text, 0,
				text.length(), noteUri, noteName, 0f);
	}

	/**
	 * Needs saved content and a FiiNote owner. The layer is pasted at the editor's current scroll
	 * offsets with scale 1.
	 */
	final void pasteNoteRef(String noteUri,String noteName) {
		if (owner.getMode() == -1||owner.getMode() == 6) return;
		if (savedContent == null ||!(owner instanceof FiiNote)) return;
		((FiiNote) owner).selectionHandler.pasteClipboard(savedContent, noteUri, noteName, ((FiiNote)owner).editor.getScrollX(), ((FiiNote)owner).editor.getScrollY(),
				true, 1f);
	}

	/**
	 * The file's own name is used as the attachment name; nothing is inserted in modes -1 and 6.
	 */
	private void insertFile(File file) {
		if (owner.getMode() != -1
				&& owner.getMode() != 6) {
			owner.getEditor().categoryController.insertAttachment(file, file.getName(),
					false, false);
		}
	}

	/**
	 * Only a FiiNote owner inserts the image, passing the file's EXIF rotation read from its path.
	 */
	private void insertImageFile(File file) {
		if (owner.getMode() == -1
				|| owner.getMode() == 6)
			return;
		if (owner instanceof FiiNote) {
			((FiiNote) owner).selectionHandler.insertFile(file, false,FileUtils.getExifRotation(file.getAbsolutePath()), -1,
					false, null);
		}
	}

	/**
	 * Null text and modes -1 and 6 insert nothing; otherwise the selection is cleared before
	 * inserting.
	 */
	final void insertText(CharSequence text) {
		if (text == null)
			return;
		if (owner.getMode() != -1 && owner.getMode() != 6) {
			owner.clearSelection();
			owner.getEditor().categoryController.insertText(text,true,true);
		}
	}

	public static boolean hasRecentScreenshot() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return findRecentScreenshot(false) != null;
		return false;
	}

	/**
	 * Looks in DCIM/Screenshots or else Pictures/Screenshots. It also looks in the first existing
	 * one of DCIM/Camera, Pictures/Camera, DCIM/Photo and Pictures/Photo. It picks the newest jpg,
	 * png or bmp file not dated in the future. The file is returned only if newer than copyTime,
	 * not equal to the last recorded shot time, and under 120000 ms old.
	 */
	private static File findRecentScreenshot(boolean update) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			return null;
		File dir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Screenshots");
		File scrFiles[] = null;
		if (!dir.exists()) {
			dir = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"Screenshots");
		}
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length == 0)
				files = null;
			scrFiles = files;
		}
		File dir2 = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera");
		if (!dir2.exists()) {
			dir2 = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"Camera");
		}
		File camFiles[] = null;
		if (!dir2.exists()) {
			dir2 = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					"Photo");
		}
		if (!dir2.exists()) {
			dir2 = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"Photo");
		}
		if (dir2.exists()) {
			File[] files = dir2.listFiles();
			if (files != null && files.length == 0)
				files = null;
			camFiles = files;
		}
		if (scrFiles == null && camFiles == null)
			return null;
		File newest = null;
		long curTime = System.currentTimeMillis();
		if (copyTime > curTime)
			copyTime = 0;

		long tempTime = 0;
		if (scrFiles != null)
			for (File f : scrFiles) {
				if (!f.isFile())
					continue;
				String fn = f.getName().toLowerCase();
				if (fn.endsWith(".jpg") || fn.endsWith(".png")
						|| fn.endsWith(".bmp")) {
					long t = f.lastModified();
					if (t > tempTime && t <= curTime) {
						tempTime = t;
						newest = f;
					}
				}
			}
		if (camFiles != null)
			for (File f : camFiles) {
				if (!f.isFile())
					continue;
				String fn = f.getName().toLowerCase();
				if (fn.endsWith(".jpg") || fn.endsWith(".png")
						|| fn.endsWith(".bmp")) {
					long t = f.lastModified();
					if (t > tempTime && t <= curTime) {
						tempTime = t;
						newest = f;
					}
				}
			}
		// Example: a shot taken 60 s ago with no copy since is returned, while the same shot at
		// 130 s, or one already recorded, gives null.
		if (copyTime < tempTime && newest != null
				&& AppSettings.getSettings(null).lastShotTime != tempTime
				&& curTime - tempTime < 120000L) {
			// Recording the shot time and stamping copyTime keeps this shot from being offered
			// again.
			if (update) {
				AppSettings.setLastShotTime(tempTime);
				copyTime = curTime;
			}
			return newest;
		} else
			return null;
	}
}
