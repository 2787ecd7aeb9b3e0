/*
 * TextWatcher for the note editor or another EditText. For each edit it records undo data, marks
 * the note dirty, keeps alignment and the category controller in step, and after 300 ms sends
 * message 4 to the host handler. beforeTextChanged may store a selection range, which
 * afterTextChanged applies once and then clears. afterTextChanged also shows word and char counts
 * for long edited notes. Both change callbacks block the calling thread in 500 ms sleeps while the
 * host is writing.
 */
package com.selrara.fiinote.editor.core;

import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selrara.fiinote.R;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.mode.EditorMode.TextRangeHistory;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.selrara.fiinote.text.ListMarkerSpan;
import com.selrara.fiinote.util.CalcHistory;
import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.InputHost;

import java.io.File;

public final class EditorTextWatcher implements TextWatcher {

	private final InputHost host;
	private final EditText editText;
	/**
	 * -1 means no selection is pending; selectionEnd counts only when this is 0 or more.
	 */
	private int pendingSelectionStart = -1;
	private int selectionEnd;

	public EditorTextWatcher(InputHost host, EditText editText) {
		this.host = host;
		this.editText = editText;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// An early return here keeps any pending selection for a later call.
		if (this.host.isAttached() || this.host.isWriting()) return;
		if (this.pendingSelectionStart >= 0) {
            Selection.setSelection(this.editText.getText(), this.pendingSelectionStart, this.selectionEnd);
            this.host.getEditor().categoryController.refresh();
            this.pendingSelectionStart = -1;
        }
		if (this.host instanceof FiiNote) {
			((FiiNote) this.host).messageBar.hide(0);
			if (AppSettings.currentNote!=null && AppSettings.currentNote.dirtyText && AppSettings.currentNote.text!=null) {
				// Counts are shown only above 30000 chars and only when no other message is
				// active. Shorter texts hide message 12.
				if (AppSettings.currentNote.text.length()>30000) {
					if (((FiiNote) this.host).messageBar.getActiveId() == -1) {
						int[] count = AppSettings.currentNote.countStats();
						// A positive count[0] shows count[1] words and count[0] chars. A negative
						// one shows an approximate char count from the text length. Zero shows
						// nothing.
						if (count[0]>0) {
							((FiiNote) this.host).messageBar.show(((FiiNote) this.host).getString(R.string.word_count).replace("%s",""+count[1]) + " " + ((FiiNote) this.host).getString(R.string.char_count).replace("%s", ""+count[0]), null, null, null, null, null, false, false, false, 12, false,true);
						} else if (count[0]<0) {
							((FiiNote) this.host).messageBar.show(((FiiNote) this.host).getString(R.string.char_count).replace("%s", "\u2248" + AppSettings.currentNote.text.length()), null, null, null, null, null, false, false, false, 12, false,true);
						}
					}
				} else {
					((FiiNote) this.host).messageBar.hide(12);
				}
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Cleared on every change, so only this edit can set a selection to restore.
        this.pendingSelectionStart = -1;
        if (this.host.isAttached()) return;
        while (this.host.isWriting()) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (this.host.isHandwriting()) return;
        this.host.getEditorMode().recordEdit(start, count, after, (FiiSpannableStringBuilder) this.editText.getText());
        // Edits in the editor mark the text dirty; edits in another field mark the body layout
        // dirty instead.
        if (this.editText == this.host.getEditor()) {
            AppSettings.currentNote.dirtyText = true;
        } else {
            AppSettings.currentNote.body.layoutDirty = true;
        }
        this.host.getSnackbar().onTextChanged();

        // deleting a single object character: remember a selection to restore after the change
        if (after == 0 && count == 1 && s.charAt(start) == '\ufffc') {
            FiiSpannableStringBuilder text = (FiiSpannableStringBuilder) this.editText.getText();
            ListMarkerSpan[] markers = text.getSpans(start, start, ListMarkerSpan.class);
            // start 0 is excluded because the attachment lookup below reads start − 1.
            if (markers == null || markers.length <= 0 || start <= 0) return;
            for (ListMarkerSpan marker : markers) {
                // Only marker kinds 1, 2, 3, 5, 6, 7 and 8 go on to the attachment check.
                if (marker.kind != 1 && marker.kind != 2 && marker.kind != 3 && marker.kind != 5 && marker.kind != 6 && marker.kind != 7 && marker.kind != 8) {
                    continue;
                }
                AttachmentSpan2[] spans2 = text.getSpans(start - 1, start - 1, AttachmentSpan2.class);
                if (spans2 != null && spans2.length > 0) {
                    int imageEnd = text.getSpanEnd(spans2[spans2.length - 1]);
                    if (imageEnd != start + 1 && imageEnd != start) {
                        return;
                    }
                    int imageStart = text.getSpanStart(spans2[spans2.length - 1]);
                    // Example: an attachment span at 10..13 with start 12 selects 10..12 after the
                    // deletion.
                    if (imageStart < start) {
                        this.selectionEnd = start;
                        this.pendingSelectionStart = imageStart;
                        return;
                    }
                }
                // The first marker of a listed kind ends the loop.
                return;
            }
        }
    }

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		if (this.host.isAttached()) return;
		while (this.host.isWriting()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		FiiSpannableStringBuilder text = (FiiSpannableStringBuilder) s;
		Layout.Alignment align = text.resetAlignment(start, start+count, false);

		// count 0 means nothing was inserted. A removal also collapses ignoreTextChange at start.
		if (count==0) {
			if (before!=0)
				this.host.getEditor().ignoreTextChange.setRange(start, start);
			if (AppSettings.lastAlignment != align) {
				AppSettings.lastAlignment = align;
				if (this.host instanceof FiiNote)
					((FiiNote) this.host).topMenu.scrollView.updateAlignIcon();
			}
			// onTextRemoved is skipped only when the toolbar is visible and the change is at
			// position 0.
			if (!this.host.isToolbarVisible() || start!=0)
				this.host.getEditor().categoryController.onTextRemoved();
			
		} else {
			// An insertion of more than 23 chars that starts with '/' and ends with the 23-char
			// literal is taken as a path. The text in the current type-1 undo range is read as
			// that path. If its MIME type is an image and the file exists, the file is inserted
			// instead, and this returns before onTextEdited and the handler message.
			if (this.host instanceof FiiNote && count>23 && s.charAt(start)=='/' && TextUtils.regionMatches(text, (start+count)-23, "fiinote_temp/invoke.jpg", 0, 23)) {
				CalcHistory section = ((FiiNote) this.host).undo.current;
				if (section!=null && section.type==1) {
					String path = TextUtils.substring(text, ((TextRangeHistory) section).start, ((TextRangeHistory) section).start+((TextRangeHistory) section).length);
					if (path.length()>0) {
						String type = this.host.getPreferences().getMimeType(FileUtils.getExtension(path));
						if (type!=null && type.startsWith("image")) {
							File file = new File(path);
							if (file.exists()) {
								((FiiNote) this.host).undo.beginChange();
								this.host.getEditor().selectionHandler.insertFile(file, true, 0, -1, false, null);
								return;
							}
						}
					}
				}
			}
			
			if (!this.host.isHandwriting() && !this.host.isLocked())
				this.host.getEditor().categoryController.onTextEdited(text, start, count, false);
		}
		
		// Removing message 4 before sending collapses rapid edits into one message, 300 ms after
		// the last. It carries that edit's start and count, and is sent only for an editable,
		// unencrypted current note changed in the editor itself.
		if (this.host instanceof FiiNote && AppSettings.currentNote!=null && !AppSettings.currentNote.readOnly && !AppSettings.currentNote.encrypted && this.editText == this.host.getEditor()) {
			((FiiNote) this.host).handler.removeMessages(4);
			((FiiNote) this.host).handler.sendMessageDelayed(((FiiNote) this.host).handler.obtainMessage(4, start, count), 300);
		}
	}

}
