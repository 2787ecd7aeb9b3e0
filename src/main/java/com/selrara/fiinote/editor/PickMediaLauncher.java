/*
 * Opens a media picker through EditorIntentHandler.launchPicker, with a MIME filter chosen from
 * the flags.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;

final class PickMediaLauncher implements Runnable {
    final boolean image;
    final boolean video;
    final Activity activity;
    final int requestCode;
    final boolean multiple;

    PickMediaLauncher(boolean image, Activity activity, int requestCode, boolean multiple){
        this.image = image;
        this.activity = activity;
        this.requestCode = requestCode;
        this.multiple = multiple;
        this.video = false;
    }

    @Override
    public final void run(){
        String type = image ? "image/*" : video ? "video/*" : "image/*,video/*";
        EditorIntentHandler.launchPicker(activity, requestCode, multiple, type);
    }
}
