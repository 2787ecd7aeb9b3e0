/*
 * Starts a photo capture for a result, but only when FileUtils.canUseCamera allows it. The camera
 * is asked to write to a fixed file in the external storage root. With useFiiNoteCamera,
 * FileUtils.createChooser wraps the intent together with the in-app camera activity's class name.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.selrara.fiinote.util.FileUtils;
import com.selrara.fiinote.wxapi.FiiNoteIMECamera;

import java.io.File;

final class CameraCaptureLauncher implements Runnable {
    final Activity activity;
    final boolean useFiiNoteCamera;
    final int requestCode;

    CameraCaptureLauncher(Activity activity, boolean useFiiNoteCamera, int requestCode){
        this.activity = activity;
        this.useFiiNoteCamera = useFiiNoteCamera;
        this.requestCode = requestCode;
    }

    @Override
    public final void run(){
        if(FileUtils.canUseCamera(activity)){
            try{
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // Every capture targets the same file name, so a new photo replaces the previous
                // one.
                File captureFile = new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg");
                // The output extra gets a content URI from FileUtils.getUriForFile, not a raw file
                // path.
                intent.putExtra("output", FileUtils.getUriForFile(activity, captureFile));
                if(useFiiNoteCamera){
                    intent = FileUtils.createChooser(activity, intent, new String[]{FiiNoteIMECamera.class.getName()});
                    activity.startActivityForResult(intent, requestCode);
                }else{
                    activity.startActivityForResult(intent, requestCode);
                }
            }catch (Exception e){
                // Any launch failure, including having no camera app, ends in this toast.
                Toast.makeText(activity, R.string.no_app_found, Toast.LENGTH_LONG).show();
            }
        }
    }
}
