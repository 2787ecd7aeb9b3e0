package com.selrara.fiinote.editor;

import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Opens the in-app page browser in pick mode with tool data "4", using the caller's request code.
 */
final class PagePicker4Launcher implements Runnable {
    final EditorIntentHandler owner;
    final int requestCode;

    PagePicker4Launcher(EditorIntentHandler owner, int requestCode){
        this.owner = owner;
        this.requestCode = requestCode;
    }

    @Override
    public final void run(){
        String temp = ImportDialog.getClipboardCandidate(owner.noteBase, true);
        // A null candidate is skipped, so a candidate stored earlier stays in place when the
        // clipboard has nothing usable.
        if(temp != null)AppSettings.setClipboardText(temp);
        Intent intent = new Intent(owner.noteBase, BrowserActivity.class);
        intent.setAction("com.selrara.fiinote.PICK_PAGE");
        intent.setData(Uri.parse("fiinote_tool://4"));
        try{
            // A launch failure is silently ignored, and no result ever arrives.
            owner.noteBase.startActivityForResult(intent, requestCode);
        }catch (Exception e){}
    }
}
