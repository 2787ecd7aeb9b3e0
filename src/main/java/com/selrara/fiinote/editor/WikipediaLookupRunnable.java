/*
 * Opens the Wikipedia article for query in a viewer, on the language subdomain held in
 * AppSettings.wikiLanguage.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.selrara.fiinote.storage.AppSettings;

import java.net.URLEncoder;

final class WikipediaLookupRunnable implements Runnable {
    final String query;
    final Context context;

    WikipediaLookupRunnable(String query, Context context){
        this.query = query;
        this.context = context;
    }

    @Override
    public final void run(){
        try{
            // URL encoding writes spaces as +, which then become underscores, so "New York"
            // becomes New_York. A literal + was already encoded as %2B, so it is left alone.
            String encoded = URLEncoder.encode(query, "utf-8").replace("+", "_");
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("FiiNote", true);
            intent.setData(Uri.parse("http://" + AppSettings.wikiLanguage + ".wikipedia.org/wiki/" + encoded));
            // An encoding error and a missing viewer both end in the no-browser toast.
            context.startActivity(intent);
        }catch (Exception e){
            Toast.makeText(context, R.string.no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
