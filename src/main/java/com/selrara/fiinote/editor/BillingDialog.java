/*
 * Runs the in-app payment panel and handles the payment server's replies. verifyPurchase reads the
 * first character of a reply as a result code. For '0' it checks the account, signature,
 * manufacturer and model fields, then stores a signed device stamp in the default shared
 * preferences and clears the unlicensed flag. For '1' it copies four subscription numbers into the
 * current Account. show6 either opens a web checkout page or fills the panel views, which it
 * inflates on first use; its click listeners read this object's cancellable, subscription, compact
 * and timer fields. startPurchase runs a PaymentCheckTask, whose reply comes back through
 * verifyPurchase.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.dialog.DialogUtils;
import com.selrara.fiinote.dialog.LoginDialog;
import com.selrara.fiinote.dialog.TaskProgressDialog;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.payment.PaymentManager;
import com.selrara.fiinote.storage.AppSettings;
import com.selrara.fiinote.storage.account.Account;
import com.selrara.fiinote.text.HeadingSpan;
import com.selrara.fiinote.util.FileUtils;

import java.util.Timer;

public final class BillingDialog
{
    final FiiNote activity;
    public PaymentManager payment;
    
    /**
     * Set when a checkout page is opened and a redisplay is scheduled. RetryClickListener ignores
     * taps while it is non-null, and show6 sets it back to null when the scheduled redisplay calls
     * it.
     */
    Timer timer;

    public BillingDialog(FiiNote fiiNote)
    {
        activity = fiiNote;
        payment = new PaymentManager(activity);
    }

    /**
     * Set only on the successful '0' path of verifyPurchase.
     */
    public static long lastVerifiedTime;

    /**
     * Returns a result code. A null or blank reply gives '8'. A one-character reply is returned as
     * it is with no state change, so "2" gives '2'. A failed '0' or '1' check gives '9', as does
     * any other leading character on a longer reply.
     */
    public static char verifyPurchase(FiiNote activity,int serverIndex,String msg)
    {
        if (msg!=null)
            msg=msg.trim();
        
        if (msg==null||msg.length()==0)
            return '8';
        
        char type=msg.charAt(0);
        if (msg.length()==1)
            return type;
        // After the code character, the rest of the reply is read as "key=value" parameters
        // through FileUtils.getParam.
        msg=msg.substring(1);
        
        if (type=='0')
        {
            // signature verification
            boolean ok=false;
            
            String acc=FileUtils.getParam(msg, "ac");
            if (acc!=null)
            {
                if (acc.equals(FileUtils.getAccountId(activity)))
                {
                    // The signature covers only the text before the last "&sg=". For
                    // "ac=A&mf=M&md=D&sg=S" the signed part is "ac=A&mf=M&md=D". A reply with no
                    // "&sg=" fails.
                    int idx=msg.lastIndexOf("&sg=");
                    if (idx!=-1)
                    {
                        String msgPart=msg.substring(0,idx);
                        String sg=FileUtils.getParam(msg, "sg");
                        if (FileUtils.verifySignature(msgPart, sg))
                        {
                            String mf=FileUtils.getParam(msg, "mf");
                            // Manufacturer and model must also match this device exactly; a
                            // missing field fails the check.
                            if (mf!=null&&mf.equals(FileUtils.getManufacturer()))
                            {
                                String md=FileUtils.getParam(msg, "md");
                                if (md!=null&&md.equals(FileUtils.getModel()))
                                {
                                    ok=true;
                                }
                            }
                        }
                    }
                }
            }
            
            if (ok)
            {
                // signature validated
                AppSettings.setServerIndex(serverIndex);
                
                SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(activity).edit();
                // q is a random integer from 0 to 9999. For millis 0x1f4, q 42, package P and
                // version V, p1 becomes "1f4_1_42_P_V". The stored value is p1, an underscore, and
                // FileUtils.sign(p1).
                String q=(int)((Math.random()*10000))+"";
                String pgName=FileUtils.getPackageId();
                String ver=FileUtils.getVersion();
                String p1=Long.toHexString(System.currentTimeMillis())+"_1_"+q+"_"+pgName+"_"+ver;
                String p2=FileUtils.sign(p1);
                
                ed.putString("PH_device", p1+"_"+p2);
                // commit writes the preference synchronously before the license state is refreshed
                // below.
                ed.commit();
                
                lastVerifiedTime=System.currentTimeMillis();
                AppSettings.unlicensed=false;
                activity.updateLicenseState();
                activity.ui.toolbar.update();
                
                Account account=Account.getInstance();
                if (account==null||account.userName==null)
                {
                    // no signed-in account: use the server that verified the payment
                    AppSettings.serverHost=AppSettings.serverHosts[serverIndex];
                    // serverIndex is also used to index serverHosts in PaymentCheckTask, so it
                    // must be a valid index here.
                    AppSettings.serverUrl="https://"+AppSettings.serverHost;
                }
            }
            else
            {
                Toast.makeText(activity, "Problem in-app billing: msg verify failed.  Please goto "+AppSettings.serverHost+" for more information", Toast.LENGTH_LONG).show();
                type='9';
            }
        }
        else if (type=='1')
        {
            // subscription
            try
            {
                // Expects plan|end|start|status as integers. A missing part or a non-numeric value
                // throws, and the catch turns the result into '9'. With no Account instance
                // nothing changes and '1' is still returned.
                String[] parts=FileUtils.split(msg,'|');
                Account acc=Account.getInstance();
                if (acc!=null)
                {
                    // Written under acc.lock, the same lock show6 and RetryClickListener hold
                    // while reading the user name and token.
                    synchronized(acc.lock)
                    {
                        acc.subscriptionPlan=Integer.parseInt(parts[0]);
                        acc.subscriptionEnd=Integer.parseInt(parts[1]);
                        acc.subscriptionStart=Integer.parseInt(parts[2]);
                        acc.subscriptionStatus=Integer.parseInt(parts[3]);
                        acc.flush(true);
                    }
                    AppSettings.unlicensed=false;
                    activity.updateLicenseState();
                    activity.ui.toolbar.update();
                }
            }
            catch(Exception e1)
            {
                Toast.makeText(activity, "Problem subscription in-app billing: "+e1.toString()+".  Please goto "+AppSettings.serverHost+" for more information", Toast.LENGTH_LONG).show();
                type='9';
            }
        }
        else type='9';
        
        return type;
    }
    
    /**
     * A null usr falls back to the signed-in user name, and if there is none an empty string is
     * sent. Each value goes through convertEncoding with UTF-8. The result starts "cid=0&at=0",
     * for example "cid=0&at=0&u=&ac=…&ll=…&lu=…&mf=…&md=…".
     */
    public static String buildParams(String usr)
    {
        if (usr==null)
        {
            Account acc=Account.getInstance();
            if (acc!=null)
                usr=acc.userName;
        }
        String params="cid=0&at=0";
        params+="&u="+DialogUtils.convertEncoding(usr==null?"":usr, "UTF-8");
        
        // The null is cast to Context to choose the getAccountId overload that takes a Context.
        params+="&ac="+DialogUtils.convertEncoding((FileUtils.getAccountId((Context)null)), "UTF-8");
        params+="&ll="+DialogUtils.convertEncoding(AppSettings.localeLang, "UTF-8");
        params+="&lu="+DialogUtils.convertEncoding(AppSettings.localeUser, "UTF-8");
        params+="&mf="+DialogUtils.convertEncoding(FileUtils.getManufacturer(), "UTF-8");
        params+="&md="+DialogUtils.convertEncoding(FileUtils.getModel(), "UTF-8");
        
        return params;
    }

    /**
     * For FiiNote, opens the panel as a cancellable prompt; the panel is compact unless serverHost
     * equals serverHosts[1]. The browser and calendar activities switch to panel 0 and open note
     * link "21" for a subscription or "22" otherwise. Any other activity type does nothing.
     */
    public static void showPayment(Activity activity, boolean subscribe)
    {
        if (activity instanceof FiiNote)
        {
            ((FiiNote)activity).billingDialog.show6(true, subscribe, !AppSettings.serverHost.equals(AppSettings.serverHosts[1]));
        }
        else if (activity instanceof BrowserActivity)
        {
            ((BrowserActivity)activity).scrollLayout.showPanel(0,false,false,null);
            ((BrowserActivity)activity).openNoteLink(subscribe?"21":"22");
        }
        else if (activity instanceof CalendarActivity)
        {
            ((CalendarActivity)activity).pageView.showPanel(0,false,false,null);
            ((CalendarActivity)activity).openNoteUri(subscribe?"21":"22");
        }
    }
    /**
     * Handles only the first c1 and the next c2 after it. Both markers are removed and every span
     * is applied to the inner text. For "ab[cd]e", idx1=2 and idx2=5, the text becomes "abcde" and
     * the spans cover 2..4. If either marker is missing, the text is unchanged.
     */
    private static void applySpans(SpannableStringBuilder ssb,char c1,char c2,Object[] spans)
    {
        int idx1=TextUtils.indexOf(ssb, c1);
        if (idx1!=-1)
        {
            int idx2=TextUtils.indexOf(ssb, c2,idx1+1);
            if (idx2!=-1)
            {
                CharSequence css=TextUtils.substring(ssb, idx1+1, idx2);
                ssb.replace(idx1, idx2+1, css);
                for (Object span:spans)
                    ssb.setSpan(span,idx1,idx1+css.length(),SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Stops early when the requested kind is already owned: a subscription state above 0 for subs,
     * or a stored license key for a one-time purchase. Otherwise it runs the server check under a
     * progress dialog, and PaymentCheckTask.onResult shows the outcome.
     */
    public static void startPurchase(final FiiNote activity, boolean subs, int serverIndex)
    {
        Account acc=Account.getInstance();
        if ((subs&&acc!=null&&acc.getSubscriptionState()>0)||(!subs&&AppSettings.getLicenseKey()!=null)){
            // already licensed
            activity.billingDialog.hide();
            DialogUtils.showInfoDialog(activity, 2131296648, activity.getString(2131296892));
            return;
        }
        String params=buildParams(null);
        
        new TaskProgressDialog<>(activity,2131296718,-1,new PaymentCheckTask(serverIndex,params, activity,subs)).show();
    }
    /**
     * Set by each show6 call and read later by the listeners and by ShowDialogRunnable to repeat
     * the same mode.
     */
    boolean cancellable;
    boolean subscription;
    boolean compact;
    
    private View rootView;
    private View warningView;
    private View noticeView;
    private View subscribeView;
    private View closeButton;
    private View laterButton;
    private View buyButton;
    private View payButton;
    private View retryButton;
    private TextView titleText;
    private TextView messageText;
    private TextView subscribeText;
    private View dismissView;
    private View dismissButton;
    
    /**
     * justPrompt=true is the user-started prompt and makes the panel cancellable.
     * ShowDialogRunnable calls with false, which shows the notice view. When a subscription
     * checkout page opens, the method returns early and schedules that second call after 1000 ms.
     */
    public final void show6(boolean justPrompt,boolean subs,boolean compactDialog)
    {
        cancellable=justPrompt;
        this.subscription=subs;
        compact=compactDialog;
        
        timer=null;
        String username=null,key=null;
        Account acc=Account.getInstance();
        if (acc!=null)
        {
            synchronized(acc.lock)
            {
                username=acc.userName;
                key=acc.getToken();
                // 2592000000 ms equals 30 days.
                if (username==null||acc.isExpired(2592000000L))
                {
                    key=null; // not signed in or expired
                }
            }
        }
        if (subs)
        {
            if (key==null)
            {
                hide();
                // Without a token, the login dialog and toast appear only in prompt mode; the
                // redisplay call just hides the panel.
                if (cancellable)
                {
                    LoginDialog.showDialog(activity, 0);
                    Toast.makeText(activity, 2131296699, Toast.LENGTH_LONG).show();
                }
                return;
            }
            // When planType is not 1, the prompt goes straight to the web checkout instead of the
            // panel. On the later non-prompt call this branch is skipped and the notice panel is
            // shown.
            if (AppSettings.getPrefs(activity).planType!=1){
                if (cancellable)
                {
                    String msg=compact?stripBraces(activity.getString(2131296631)):activity.getString(2131296629);
    
                    String url="https://"+AppSettings.serverHost+"/csub_f.jsp?"+buildParams(username)+"&tok="+DialogUtils.convertEncoding(key, "UTF-8");
                    FileUtils.openUrl(activity, url, msg);
                    timer=new Timer();
                    timer.schedule(new ShowDialogTask(this),1000);
                    return;
                }
            }
        }
        else
        {
            // One-time mode hides the panel when there is no account, an active subscription or a
            // stored license key.
            if (acc==null||acc.getSubscriptionState()>0||AppSettings.getLicenseKey()!=null)
            {
                hide();
                return;
            }
        }
        
        // The stub is inflated only once. Later calls reuse the cached views and the listeners set
        // here.
        if (rootView==null)
        {
        	ViewInflater.inflate2((ViewStub)activity.findViewById(R.id.payment_stub), 2131230818);
        	rootView=activity.findViewById(R.id.payment_root);
        	noticeView=activity.findViewById(R.id.payment_notice);
        	warningView=activity.findViewById(R.id.payment_warning);
        	subscribeView=activity.findViewById(R.id.payment_subscribe);
            closeButton=activity.findViewById(R.id.payment_close);
            laterButton=activity.findViewById(R.id.payment_later);
            retryButton=activity.findViewById(R.id.payment_retry);
            payButton=activity.findViewById(R.id.payment_pay);
            buyButton=activity.findViewById(R.id.payment_buy);
            titleText=(TextView)activity.findViewById(R.id.payment_title);
            messageText=(TextView)activity.findViewById(R.id.payment_msg);
            subscribeText=(TextView)activity.findViewById(R.id.payment_message);
            dismissView=activity.findViewById(R.id.payment_dismiss);
            dismissButton=activity.findViewById(R.id.payment_dismiss_btn);
            View.OnClickListener cancel=new CancelClickListener2(this);
        	dismissButton.setOnClickListener(cancel);
        	dismissView.setOnClickListener(cancel);
        	laterButton.setOnClickListener(new BillingHideClickListener(this));
        	closeButton.setOnClickListener(new ShowPaymentClickListener(this));
        	retryButton.setOnClickListener(new PurchaseClickListener(this));
        	View.OnClickListener retry=new RetryClickListener(this);
        	payButton.setOnClickListener(retry);
            buyButton.setOnClickListener(retry);
        }
        // Chooses one of three layouts. A compact prompt shows the warning view with the marked-up
        // price text, a full prompt shows the subscribe view, and a non-prompt call shows the
        // notice view.
        rootView.setVisibility(View.VISIBLE);
        if (cancellable){
            if (compactDialog){
                warningView.setVisibility(View.VISIBLE);
                subscribeView.setVisibility(View.GONE);
                noticeView.setVisibility(View.GONE);
                titleText.setText(subs?2131296630:2131296627);
                SpannableStringBuilder ssb1=new SpannableStringBuilder(activity.getString(2131296631));
                SpannableStringBuilder ssb2=new SpannableStringBuilder(activity.getString(2131296628));
                // In both strings the [..] part becomes gray, struck through and styled as a
                // heading, and the {..} part becomes red. Both strings are built even though only
                // one is displayed.
                applySpans(ssb1,'[',']',new Object[]{new ForegroundColorSpan(Color.GRAY),new StrikethroughSpan(),new HeadingSpan()});
                applySpans(ssb1,'{','}',new Object[]{new ForegroundColorSpan(Color.RED)});
                applySpans(ssb2,'[',']',new Object[]{new ForegroundColorSpan(Color.GRAY),new StrikethroughSpan(),new HeadingSpan()});
                applySpans(ssb2,'{','}',new Object[]{new ForegroundColorSpan(Color.RED)});
                messageText.setText(subs?ssb1:ssb2);
            }else{
                warningView.setVisibility(View.GONE);
                subscribeView.setVisibility(View.VISIBLE);
                noticeView.setVisibility(View.GONE);
                subscribeText.setText(subs?2131296629:2131296625);
            }
        }else{
            warningView.setVisibility(View.GONE);
            subscribeView.setVisibility(View.GONE);
            noticeView.setVisibility(View.VISIBLE);
        }
    }
    
    public final boolean isShowing(){
        // Stays false until show6 has inflated the panel.
        return rootView!=null && rootView.getVisibility()==View.VISIBLE;
    }
    public final void hide(){
        // INVISIBLE keeps the panel's layout space, unlike GONE. It does nothing before the first
        // inflation.
        if(rootView!=null) rootView.setVisibility(View.INVISIBLE);
    }
    /**
     * For "A {x}[y]z", removing " {" and "}" gives "Ax[y]z", and cutting the first bracketed part
     * gives "Axz". Only the first [..] pair is removed.
     */
    static String stripBraces(String str)
    {
        // drop the brace markers and the struck-through [...] part
        str=str.replace(" {", "").replace("{", "").replace("}","");
        int i1=str.indexOf('[');
        if (i1!=-1)
        {
            int i2=str.indexOf(']',i1+1);
            if (i2!=-1)
                str=str.substring(0,i1)+str.substring(i2+1);
        }
        return str;
    }
}
