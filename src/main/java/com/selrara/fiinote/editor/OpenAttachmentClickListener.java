/*
 * Click handler that opens an attachment. The file, media element, name and index are captured
 * when the handler is built, while the attachment bar's anchor view is read at click time.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.canvas.element.MediaElement;

import java.io.File;

final class OpenAttachmentClickListener implements View.OnClickListener {
	final FiiNote note;
	final File file;
	final MediaElement attachment;
	final String attachmentName;
	final int index;
	OpenAttachmentClickListener(FiiNote fiiNote, File file2, MediaElement attachment2, String attachmentName2, int page) {
		note = fiiNote;
		file=file2;
		attachment = attachment2;
		attachmentName = attachmentName2;
		index = page;
	}

	@Override
	public final void onClick(View v) {
		// The anchor view is read at click time, so the popup uses whatever anchor the bar holds
		// when the click happens.
		note.openAttachment(note.attachmentBar.anchorView, file, attachment, attachmentName, index);
	}
}
