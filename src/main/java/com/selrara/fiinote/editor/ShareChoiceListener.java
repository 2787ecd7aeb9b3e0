/*
 * Handles a choice for a shared image source. Item 0 imports the folder straight into the notes
 * store. Any other item stores the source, number and flag in ShareIn statics and opens the
 * gallery with request code 45.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.storage.NoteStorage;
import com.selrara.fiinote.h.c.legacyimport.ImageImport;

final class ShareChoiceListener implements
											android.content.DialogInterface.OnClickListener {
				final ShareIn activity;
				final String text;
				final int option;
				final boolean flag;
				ShareChoiceListener(ShareIn shareIn, String text, int option, boolean flag) {
					activity = shareIn;
					this.text = text;
					this.option = option;
					this.flag = flag;
				}
	
				@Override
				public final void onClick(DialogInterface dialog, int which) {
			    	if(which == 0){
			    		ImageImport.importImageFolder(activity, text, NoteStorage.getNotesStore(), option, flag, null, null);
			    	} else {
			    		// These statics are set before the gallery opens, because they are the
			    		// only place the values wait until the result is handled.
			    		ShareIn.bookmarkSource = text;
			    		ShareIn.bookmarkNumber = option;
			    		ShareIn.bookmarkFlag = flag;
			    		
			    		EditorIntentHandler.openGalleryForResult(activity, 45);
			    	}
			    	dialog.dismiss();
				}
	
			}
