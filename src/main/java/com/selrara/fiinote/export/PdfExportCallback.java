/*
 * Builds a PDF preview image for the selected notes in the background, then opens the PDF export
 * dialog with it or falls back. execute delegates to PdfExporter.prepare. When the preview is
 * null, onResult retries the export once with style 1; if style is already 1 it reports the note
 * as empty.
 */
package com.selrara.fiinote.export;

import android.app.Activity;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.NoteFolder;

final class PdfExportCallback implements Task {
final PdfExporter owner;
final boolean packImages;
final boolean min;
final int pageLayout;
final int style;
final boolean useRealBackground;
final boolean debug;
final Activity activity;
final NoteFolder noteFolder2;
final String[] paths;
final boolean sortFiles;
final boolean fromEditor;
PdfExportCallback(PdfExporter owner, boolean packImages,boolean min,int pageLayout,int style,boolean useRealBackground,boolean debug,
		Activity activity,NoteFolder noteFolder2,String[] paths,final boolean fromEditor2,
		final boolean sortFiles2) {
	this.owner = owner;
	this.packImages = packImages;
	this.min = min;
	this.pageLayout = pageLayout;
	this.style = style;
	this.useRealBackground = useRealBackground;
	this.debug = debug;
	this.activity = activity;
	this.noteFolder2 = noteFolder2;
	this.paths = paths;
	this.fromEditor = fromEditor2;
	this.sortFiles = sortFiles2;
}
@Override
public final Object execute() {
	// pageLayout fills prepare's style slot and style fills its mode slot, so style 1 selects the
	// unscaled layout with density-based margins.
	return owner.prepare(packImages,min,true, pageLayout, style, null, false,useRealBackground,debug,0,0);
}
@Override
public final void onResult(Object result){
	PreviewResult res = (PreviewResult)result;
	if(res==null)
	{
		// The retry always uses style 1, so a second null result ends here instead of looping.
		if(style==1)
			Toast.makeText(activity, R.string.note_is_empty, Toast.LENGTH_LONG).show();
		else
		{
			AppSettings.setPdfMode(1);
			owner.exportSelected(activity,noteFolder2,paths,pageLayout,1,min,packImages,fromEditor,sortFiles,useRealBackground,debug);
		}
	}else {
		// The preview width comes from owner.lastWidth, which is set while the preview page is
		// rendered.
		new PdfExportDialog(activity,res.path,owner,fromEditor ? 2 : 1,4,owner.lastWidth, 0).show7();
	}
}
}
