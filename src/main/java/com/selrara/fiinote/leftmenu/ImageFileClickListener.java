/*
 * Handles a tap on one image in the emotion grid: it copies that file into the open note's
 * attachment directory and inserts a reference to the copy at the editor cursor.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.StoragePaths;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.UrlSpan;
import com.selrara.fiinote.util.FileUtils;

import java.io.File;

final class ImageFileClickListener implements View.OnClickListener
{
	final int position;
	final ImageFileAdapter adapter;
	
	ImageFileClickListener(ImageFileAdapter imageFileAdapter, int position)
	{
		this.adapter = imageFileAdapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v)
	{
		File imageFile = new File(StoragePaths.getEmotionDir() + adapter.getItem(this.position).trim());
		// The file is ignored if it is missing, empty, larger than 60 KB or unreadable; the 60 KB
		// limit is the same one the adapter uses for previews.
		if (!imageFile.exists() || imageFile.length() == 0 || imageFile.length() > 60 * 1024 || !imageFile.canRead())
			return;
		
		File destDir = new File(AppSettings.currentNote.getAttachDir());
		// The copy keeps the source file's extension; when copyToDir returns null, nothing is
		// inserted and the panel stays as it is.
		File copy = FileUtils.copyToDir(imageFile, destDir.getPath(), FileUtils.getExtension(imageFile.getName()), false);
		if (copy != null)
		{
			adapter.owner.activity.setModified(false);
			
			adapter.owner.activity.editor.categoryController.insertText(SpanUtils.createSpanned("\ufffc", new UrlSpan(copy.getAbsolutePath())), false, true);
			
			adapter.owner.activity.dataCache.togglePanel(true);
		}
	}
}
