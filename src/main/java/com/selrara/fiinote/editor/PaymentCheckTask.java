/*
 * Background task that asks one payment server to check a purchase. execute calls requestCheck,
 * which stores the decoded reply in response. onResult passes that text to verifyPurchase and
 * picks one of three info dialogs from the returned code.
 */
package com.selrara.fiinote.editor;

import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.Task;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.transfer.Downloader;

import java.io.UnsupportedEncodingException;

final class PaymentCheckTask implements Task
{
    String response;
    final int serverIndex;
    final String query;
    final FiiNote activity;
    final boolean subscribed;
    PaymentCheckTask(int serverIndex, String query, FiiNote activity, boolean subscribed)
    {
        this.serverIndex = serverIndex;
        this.query = query;
        this.activity = activity;
        this.subscribed = subscribed;
    }
    
    private Boolean requestCheck()
    {
        // The query comes from buildParams. A null download leaves response null, which
        // verifyPurchase turns into '8'.
        String url="https://"+AppSettings.serverHosts[serverIndex]+"/pay/checkpay.jsp?"+query;
        byte[] resp=Downloader.request(url, null, null, new byte[2048]);
        if (resp==null)
        {
            response=null;
            return true;
        }
        try
        {
            response=new String(resp,"UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // Fallback decoding uses the platform default charset.
            response=new String(resp);
        }
            
        return true;
    }

    @Override
    public final Object execute()
    {
        return requestCheck();
    }

    @Override
    public final void onResult(Object param)
    {
        char ret=BillingDialog.verifyPurchase(activity,serverIndex, response);
        // '8' means no usable reply was received.
        if (ret=='8'){
            DialogUtils.showInfoDialog(activity, 2131296648, activity.getString(2131296674));
        }
        else if(subscribed&&ret=='1'||!subscribed&&(ret=='0'||ret=='2')){
            activity.billingDialog.hide();
            DialogUtils.showInfoDialog(activity, 2131296648, activity.getString(2131296892));
        }else{
            String details=subscribed?"s:":"o:";
            // The details are "s:" or "o:" followed by the query, with ":" placed before every
            // "I". For example, "u=Ian" becomes "u=:Ian".
            details+=(query).replace("I", ":I");
            DialogUtils.showInfoDialog(activity, 2131296648, activity.getString(2131296677)+"["+details+"]");
        }
    }
}
