/*
 * Opens an image crop screen for file at the given rotation and returns through requestCode. On
 * SDK 10 and later it uses the CropImage builder; below that it starts the app's Crop activity.
 * Both paths send the path, rotation, custom integer and an optional URL with title as extras.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.wxapi.FiiNoteIME;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

final class ImageCropLauncher implements Runnable {
    final File file;
    final int rotation;
    final boolean fitToWidth;
    final Activity activity;
    final boolean lowQuality;
    final int customInt;
    final String url;
    final String urlTitle;
    final int requestCode;

    ImageCropLauncher(File file, int rotation, boolean fitToWidth, Activity activity, boolean lowQuality, int customInt, String url, String urlTitle, int requestCode){
        this.file = file;
        this.rotation = rotation;
        this.fitToWidth = fitToWidth;
        this.activity = activity;
        this.lowQuality = lowQuality;
        this.customInt = customInt;
        this.url = url;
        this.urlTitle = urlTitle;
        this.requestCode = requestCode;
    }

    @Override
    public final void run(){
        if(Build.VERSION.SDK_INT >= 10){
            CropImage.ActivityBuilder builder = CropImage.activity(Uri.fromFile(file)).setInitialRotation(rotation);
            // fitToWidth limits only the width, because the height limit is Integer.MAX_VALUE.
            // With RESIZE_INSIDE, a 3000x2000 image on a 1080-pixel-wide screen comes out about
            // 1080x720, keeping its aspect ratio.
            if(fitToWidth){
                builder.setRequestedSize(activity.getResources().getDisplayMetrics().widthPixels, Integer.MAX_VALUE, CropImageView.RequestSizeOptions.RESIZE_INSIDE);
            }else if(lowQuality){
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                builder.setRequestedSize(dm.widthPixels, dm.heightPixels, CropImageView.RequestSizeOptions.RESIZE_INSIDE);
            }
            try{
                Intent intent = builder.getIntent(activity);
                intent.putExtra("CUSTOM_INT", customInt).putExtra("CROP_PATH", file.getAbsolutePath()).putExtra("CROP_ROTATION", rotation);
                if(url != null){
                    intent.putExtra("CROP_URL", url);
                    if(urlTitle != null)intent.putExtra("CROP_URL_TITLE", urlTitle);
                }
                activity.startActivityForResult(intent, requestCode);
            }catch (Exception e){
                // On a failed launch, only the input method with request code 50 reacts, by hiding
                // its panel; other callers see nothing.
                if(activity instanceof FiiNoteIME && requestCode == 50) ((FiiNoteIME) activity).hidePanel();
            }
        }else{
            Intent intent = new Intent(activity, Crop.class);
            intent.putExtra("CROP_PATH", file.getAbsolutePath());
            intent.putExtra("CROP_ROTATION", rotation);
            intent.putExtra("CUSTOM_INT", customInt);
            // The Crop activity gets the size choice as flags instead, and CROP_LOW is added only
            // when it is true.
            intent.putExtra("FIT2WIDTH", fitToWidth);
            if(lowQuality)intent.putExtra("CROP_LOW", lowQuality);
            if(url != null){
                intent.putExtra("CROP_URL", url);
                if(urlTitle != null)intent.putExtra("CROP_URL_TITLE", urlTitle);
            }
            try{
                activity.startActivityForResult(intent, requestCode);
            }catch (Exception e){
                if(activity instanceof FiiNoteIME && requestCode == 50) ((FiiNoteIME) activity).hidePanel();
            }
        }
    }
}
