/*
 * LinkPanel stores this callback as a view's tag; when invoked, it applies the edited link unless
 * Insert, Apply or dismiss has already set handled. It always returns true and does work only in
 * edit mode; for a new link it just sets handled.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewCallback;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteStorage;
import com.wallet.univer.R;

import java.io.File;

final class ViewTagCallback implements ViewCallback
{
	final LinkPanel p;
	final boolean modifyAttach;

	ViewTagCallback(LinkPanel p, boolean modifyAttach)
	{
		this.p = p;
		this.modifyAttach = modifyAttach;
	}

	@Override
	public boolean onAction(View tagView, boolean notClicked)
	{
		if (!p.handled)
		{
			p.handled = true;
			if (modifyAttach)
			{
				int type;
				String s = p.urlField.getText().toString().trim();
				// Empty text returns with handled already set, so later calls do nothing.
				if (s.length() == 0)
					return true;
				String pure = LinkPanel.stripScheme(s);

				if (pure != null)
				{
					type = 4;
					// An attachment keeps type 4 and its scheme-less name, with only a message if
					// that file is missing from the attachment folder.
					if (p.info.type == 4)
					{
						s = pure;
						type = 4;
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
		}
		return true;
	}
}
