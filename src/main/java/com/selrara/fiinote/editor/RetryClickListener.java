/*
 * Opens the web checkout page for the panel's purchase type and schedules the panel to reappear
 * after one second. Taps are ignored while a checkout timer is pending; show6 clears the timer
 * when the scheduled redisplay runs. A subscription checkout needs a signed-in account with an
 * unexpired token; otherwise the panel hides and the login dialog opens. Compact panels pass price
 * text with the markers removed by stripBraces.
 */
package com.selrara.fiinote.editor;

import com.wallet.univer.R;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.util.FileUtils;

import java.util.Timer;

final class RetryClickListener implements View.OnClickListener
{
    final BillingDialog dialog;
    RetryClickListener(BillingDialog billingDialog2)
    {
        dialog = billingDialog2;
    }
    
    @Override
    public final void onClick(View v)
    {
		if (dialog.timer!=null)
			return;
    	if (dialog.subscription)
    	{
    		String username=null,key=null;
    		Account acc=Account.getInstance();
    		if (acc!=null)
    		{
    			synchronized(acc.lock)
    			{
    				username=acc.userName;
    				key=acc.getToken();
    				if (username==null||acc.isExpired(2592000000L))
    				{
    					key=null; // not signed in or expired
    				}
    			}
    		}
    		if (key==null)
    		{
    			dialog.hide();
    			LoginDialog.showDialog(dialog.activity, 0);
    			Toast.makeText(dialog.activity, R.string.sign_in_first, Toast.LENGTH_LONG).show();
    			return;
    		}
				
    		final String msg=dialog.compact?BillingDialog.stripBraces(dialog.activity.getString(R.string.purchase_subscription_price)):dialog.activity.getString(R.string.purchase_subscription_text);
			// The subscription URL carries the account token; the one-time URL below carries only
			// the buildParams fields.
			String url="https://"+AppSettings.serverHost+"/csub_f.jsp?"+BillingDialog.buildParams(username)+"&tok="+DialogUtils.convertEncoding(key, "UTF-8");
			FileUtils.openUrl(dialog.activity, url, msg);
    	}
    	else
    	{
    		final String msg=dialog.compact?BillingDialog.stripBraces(dialog.activity.getString(R.string.purchase_onetime_price)):dialog.activity.getString(R.string.purchase_onetime_text);
			String url="https://"+AppSettings.serverHost+"/pay/conetime_f.jsp?"+BillingDialog.buildParams(null);
			FileUtils.openUrl(dialog.activity, url, msg);
    	}
		
        dialog.timer=new Timer();
		dialog.timer.schedule(new ShowDialogTask(dialog),1000);
    }
}
