/*
 * Starts the bundled zxing CaptureActivity with the SCAN action, a prompt string and request code
 * 56, but only when FileUtils.canUseCamera allows it. A failed launch is dropped without a
 * message.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.app.Activity;
import android.content.Intent;

import com.selrara.fiinote.util.FileUtils;
import com.google.zxing.client.android.CaptureActivity;

final class QrScanLauncher implements Runnable {
    final Activity activity;
    final int requestCode;

    QrScanLauncher(Activity activity){
        this.activity = activity;
        this.requestCode = 56;
    }

    @Override
    public final void run(){
        if(FileUtils.canUseCamera(activity)){
            Intent intent = new Intent(activity, CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            intent.putExtra("PROMPT_MESSAGE", activity.getString(R.string.qr_scan_prompt));
            try{
                activity.startActivityForResult(intent, requestCode);
            }catch (Exception e){}
        }
    }
}
