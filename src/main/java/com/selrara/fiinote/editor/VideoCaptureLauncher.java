/*
 * Uses the system capture intent with request code 10 and shows a no-app message when nothing
 * handles it.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Intent;

/** Launches the video-capture activity. */
final class VideoCaptureLauncher implements Runnable {
    final EditorActionHost owner;
    final int quality;

    VideoCaptureLauncher(EditorActionHost owner, int quality){
        this.owner = owner;
        this.quality = quality;
    }

    @Override
    public final void run(){
        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
        // Maps the setting: quality 0 sends 1, the high-quality value for this extra, and any
        // other value sends 0.
        intent.putExtra("android.intent.extra.videoQuality", quality == 0 ? 1 : 0);
        try{
            owner.intentHandler.noteBase.startActivityForResult(intent, 10);
        }catch (Exception e){
            owner.intentHandler.noteBase.showMessage(R.string.no_app_found, 1);
        }
    }
}
