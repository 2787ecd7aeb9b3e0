/*
 * Builds a dialog that loads a URL in a FullPageWebView. It has a reload button in a custom title,
 * a cancel button, an optional insert-link button and a fit-content button. The fit-content button
 * is created with WebOkListener; after the dialog is shown, hookButtons sets WebConfirmListener on
 * the button view, which takes over clicks. Use show so this hook runs, through WebShowListener on
 * API 8 and later or directly after show on older versions.
 */
package com.selrara.fiinote.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.wallet.univer.R;

public final class WebDialog
{

    AlertDialog dialog;
    String pageTitle;
    TextView titleView;

    FullPageWebView webView;
    Context context;
    String url;
    public WebDialog(Context context, String url)
    {
    	this.context = context;
    	this.url = url;
    	
    	View title = ViewInflater.inflate4(context, R.layout.dialog_title);
    	titleView = (TextView)title.findViewById(R.id.title_text);
    	titleView.setText(R.string.loading);
        Button b0 = (Button)title.findViewById(R.id.title_button);
        b0.setText(R.string.reload);
    	
    	webView = new FullPageWebView(context);
        WebSettings ws = webView.getSettings();
    	ws.setSavePassword(false);
    	ws.setSaveFormData(false);
    	ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        // setDisplayZoomControls is available only from API 11.
        if(Build.VERSION.SDK_INT >= 11)
        	ws.setDisplayZoomControls(true);
        ws.setBuiltInZoomControls(true);
    	// setAppCacheEnabled is available from API 7.
    	if(Build.VERSION.SDK_INT >= 7)
    		ws.setAppCacheEnabled(false);
        webView.setWebChromeClient(new WebChromeHandler(this, context));
    	webView.setWebViewClient(new WebViewClient());
    	webView.loadUrl(url);
        b0.setOnClickListener(new WebReloadListener(this));


        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(context).setCustomTitle(title).setView(webView)
                .setCancelable(true)
                .setPositiveButton(R.string.fit_content, new WebOkListener(this))
                .setOnCancelListener(new WebDismissListener(this))
                .setNegativeButton(android.R.string.cancel, new WebCancelListener(this));
        
        // The insert-link button is offered only inside FiiNote, because WebInsertListener casts
        // the context to FiiNote.
        if(context instanceof FiiNote)
        	builder.setNeutralButton(R.string.insert_link, new WebInsertListener(this, url, context));

		dialog = builder.create();
    }
    
    final void hookButtons()
    {
        DialogUtils.styleDialogButtons(dialog);
    	// getButton returns a button only after the dialog is shown, so this must run after show.
    	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new WebConfirmListener(this));
    }

    public final void show()
    {
        if(Build.VERSION.SDK_INT >= 8) {
        	dialog.setOnShowListener(new WebShowListener(this));
        }
        dialog.show();
        if(Build.VERSION.SDK_INT < 8)
        	hookButtons();
    }

}
