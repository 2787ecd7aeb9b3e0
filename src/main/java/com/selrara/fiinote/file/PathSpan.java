package com.selrara.fiinote.file;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A breadcrumb segment; a tap shows that folder.
 */
final class PathSpan extends ClickableSpan {
	final FileDialog dialog;
	final String path;

	PathSpan(FileDialog dialog, String path){
		this.dialog = dialog;
		this.path = path;
	}

	@Override
	public final void onClick(View widget){
		dialog.showDirectory(path);
	}
}
