/*
 * Neutral button of WebDialog inside FiiNote. It leaves drawing mode and inserts text into the
 * editor: the page title plus an attachment built from the stored string, which WebDialog passes
 * as its URL.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.text.AttachmentSpan2;

final class WebInsertListener implements android.content.DialogInterface.OnClickListener
{

    final WebDialog owner;
    final String title;
    final Context context;

    WebInsertListener(WebDialog webDialog, String prev, Context context)
    {
        owner = webDialog;
        title = prev;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i)
    {
        String title = owner.webView.getTitle();
        // Falls back to the stored string when the WebView has no title yet.
        if(title == null)
        	title = this.title;
    	// Nothing is inserted while AppSettings.licenseKey is null.
    	if(AppSettings.licenseKey == null)
    		return;
        ((FiiNote)context).setDrawingMode(false);
        ((FiiNote)context).editor.categoryController.insertText(AttachmentSpan2.appendAttachment(new FiiSpannableStringBuilder(title), this.title, 3, 7), true, false);
    }
}
