package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.text.AttachmentSpan2;
import com.wallet.univer.R;

import java.io.File;

final class InsertLinkListener implements View.OnClickListener
{
	final LinkPanel p;
	final FiiNote note;
	final boolean modifyAttach;
	final int selStart, selEnd;
	final FiiSpannableStringBuilder spannableString;

	InsertLinkListener(LinkPanel p, FiiNote note, boolean modifyAttach, int selStart, int selEnd, FiiSpannableStringBuilder builder)
	{
		this.p = p;
		this.note = note;
		this.modifyAttach = modifyAttach;
		this.selStart = selStart;
		this.selEnd = selEnd;
		this.spannableString = builder;
	}

	public final void onClick(View v)
	{
		p.handled = true;
		note.dataCache.togglePanel(true);
		if (modifyAttach)
		{
			int type = 4;
			String s = p.urlField.getText().toString().trim();
			// Empty input returns with the panel already closed, so nothing is written.
			if (s.length() == 0)
				return;
			String pure = LinkPanel.stripScheme(s);

			// A null from stripScheme, as for mailto: or http:/x, writes nothing.
			if (pure != null)
			{
				// An existing attachment keeps type 4 and its scheme-less name, which is checked
				// against the attachment folder.
				if (p.info.type == 4)
				{
					s = pure;
					String fileUri = AppSettings.currentNote.getAttachDir() + pure;
					File file = new File(fileUri);
					if (!file.exists())
						p.note.showMessage(R.string.file_not_found_for_attachment, 1);
				}
				else
				{
					if (pure == s)
						s = "http://" + s;

					if (s.toLowerCase().startsWith("file://"))
					{
						String fileUri = s.substring(7);
						File file = new File(fileUri);
						if (!file.exists())
							p.note.showMessage(R.string.file_not_found_for_attachment, 1);

						String rootPath = AppSettings.currentNote.getAttachDir();
						// With folder /n/, that path becomes a.png; the length check keeps the
						// folder itself from becoming an empty name.
						if (fileUri.startsWith(rootPath) && fileUri.length() > rootPath.length())
						{
							s = fileUri.substring(rootPath.length());
							type = 4;
						}
						else
							type = 3;
					}
					else
						type = 3;
				}
				p.note.setToolbarVisible(false);
				p.note.editor.categoryController.applyLink(p.info, type, s);
			}
		}
		else
		{
			int type = 3;
			int secondaryType = 7;
			String s = p.urlField.getText().toString().trim();
			if (s.length() == 0)
				return;
			String pure = LinkPanel.stripScheme(s);
			if (pure != null)
			{
				if (pure == s)
					s = "http://" + s;
				if (s.toLowerCase().startsWith("file://"))
				{
					String fileUri = s.substring(7);
					File file = new File(fileUri);
					if (!file.exists())
						note.showMessage(R.string.file_not_found_for_attachment, 1);

					String rootPath = AppSettings.currentNote.getAttachDir();
					if (fileUri.startsWith(rootPath) && fileUri.length() > rootPath.length())
					{
						s = fileUri.substring(rootPath.length());
						type = 4;
						secondaryType = 1;
					}
					else
						type = 3;
				}
				else
					type = 3;
				// A 0..0 range goes through insertText with the toolbar hidden, and any other
				// range is replaced by insertAt; without a builder, the visible text is the
				// scheme-less part.
				if (this.selStart == 0 && this.selEnd == 0)
				{
					note.setToolbarVisible(false);
					note.editor.categoryController.insertText(AttachmentSpan2.appendAttachment(spannableString == null ? new FiiSpannableStringBuilder(pure) : spannableString, s, type, secondaryType), true, false);
				}
				else
					note.editor.categoryController.insertAt(AttachmentSpan2.appendAttachment(spannableString == null ? new FiiSpannableStringBuilder(pure) : spannableString, s, type, secondaryType), selStart, selEnd);
			}
		}
	}
}
