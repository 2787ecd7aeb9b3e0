/*
 * Sends query, under the query extra, to whatever app handles the system WEB_SEARCH action, and
 * shows a no-browser toast if none does.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class WebSearchRunnable implements Runnable {
    final String query;
    final Context context;

    WebSearchRunnable(String query, Context context){
        this.query = query;
        this.context = context;
    }

    @Override
    public final void run(){
        try{
            Intent intent = new Intent("android.intent.action.WEB_SEARCH");
            intent.putExtra("query", query);
            context.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
