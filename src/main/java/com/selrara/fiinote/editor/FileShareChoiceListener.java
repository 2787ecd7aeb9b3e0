/*
 * Handles a two-item choice about a shared file. Item 0 shares it at once through ShareHandler.
 * Item 1 first stores the file, title, body, MIME type and source in static fields of ShareIn,
 * then opens the gallery with request code 46. Any other index only dismisses the dialog.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.h.c.legacyimport.ShareHandler;

import java.io.File;

final class FileShareChoiceListener implements
													android.content.DialogInterface.OnClickListener {
					final ShareIn activity;
					final CharSequence text, subtext;
					final File file;
					final String mimeType, source;
					FileShareChoiceListener(ShareIn shareIn, File file,
							CharSequence text, CharSequence subtext,
							String mimeType, String source) {
						activity = shareIn;
						this.file = file;
						this.text = text;
						this.subtext = subtext;
						this.mimeType = mimeType;
						this.source = source;
					}
	
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							ShareHandler.shareFile(activity, file, text, subtext, mimeType, source);
						} else if(which == 1){
							// These statics must be written before the gallery opens, since
							// nothing else carries the values to the code that handles the result.
							ShareIn.noteFile = file;
							
							ShareIn.noteTitle = text;
							ShareIn.noteBody = subtext;
							ShareIn.noteMimeType = mimeType;
							ShareIn.noteSource = source;
							
							EditorIntentHandler.openGalleryForResult(activity, 46);							
						}
						dialog.dismiss();
					}
	
				}
