/*
 * Holds a url and the context that starts it; run parses the url into a view intent, tags the
 * intent with a boolean FiiNote extra and starts it from that context.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens a web address in the browser (EditorIntentHandler.shareText). Without a browser a toast
 * says so.
 */
final class ShareTextRunnable implements Runnable {
    final String url;
    final Context context;

    ShareTextRunnable(String url, Context context){
        this.url = url;
        this.context = context;
    }

    @Override
    public final void run(){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.putExtra("FiiNote", true);
            context.startActivity(intent);
        }catch (Exception e){
            // Any exception thrown in the try block, not only a missing handler, ends in this same
            // toast.
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
