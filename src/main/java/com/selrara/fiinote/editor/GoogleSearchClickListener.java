/*
 * Dialog button that builds a web search URL for query and passes it to
 * EditorIntentHandler.shareText.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.DialogInterface;

import java.net.URLEncoder;

final class GoogleSearchClickListener implements DialogInterface.OnClickListener {
    final String query;
    final Context context;

    GoogleSearchClickListener(String query, Context context){
        this.query = query;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        String encoded;
        // UTF-8 encoding turns "a b&c" into "a+b%26c". If encoding throws, the raw query goes into
        // the URL.
        try{
            encoded = URLEncoder.encode(query, "UTF-8");
        }catch (Exception e){
            encoded = query;
        }
        EditorIntentHandler.shareText(context, "https://www.google.com/search?q=" + encoded);
    }
}
