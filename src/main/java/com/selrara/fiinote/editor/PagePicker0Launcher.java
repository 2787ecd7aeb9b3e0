package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.dialog.ImportDialog;
import com.selrara.fiinote.storage.AppSettings;

/**
 * Same as the tool-4 picker, but it launches from any activity with tool data "0".
 */
final class PagePicker0Launcher implements Runnable {
    final Activity activity;
    final int requestCode;

    PagePicker0Launcher(Activity activity, int requestCode){
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void run(){
        String temp = ImportDialog.getClipboardCandidate(activity, true);
        // Only a non-null candidate replaces the stored one.
        if(temp != null)AppSettings.setClipboardText(temp);
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.setAction("com.selrara.fiinote.PICK_PAGE");
        intent.setData(Uri.parse("fiinote_tool://0"));
        try{
            // A failed launch is silently ignored.
            activity.startActivityForResult(intent, requestCode);
        }catch (Exception e){}
    }
}
