/*
 * Shows WebDialog's load progress in its title view and remembers the page title reported by the
 * WebView.
 */
package com.selrara.fiinote.dialog;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.wallet.univer.R;

final class WebChromeHandler extends WebChromeClient
{

    final WebDialog owner;
    final Context context;

    WebChromeHandler(WebDialog webDialog, Context context)
    {
        owner = webDialog;
        this.context = context;
    }
    @Override
    public final void onProgressChanged(WebView view, int progress)
    {
    	owner.titleView.setText(progress+"% ..."); 
    	// For example, progress 40 shows "40% ...". At 100 the saved page title replaces the
    	// progress text, or the loading string if no title has arrived yet.
    	if(progress == 100)
    		owner.titleView.setText(owner.pageTitle == null ? context.getString(R.string.loading) : owner.pageTitle);
    }
    @Override
    public final void onReceivedTitle(WebView view, String title)
    {
    	owner.pageTitle = title;
    }

}
