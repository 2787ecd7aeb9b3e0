/*
 * Runs one Google Play in-app payment for an order handed over by a game, using a bound game
 * service for order numbers and server verification and GooglePlayHelper for billing. The flow is:
 * validate the intent extras, bind the service, register a callback, start billing setup, then
 * query for an unconsumed purchase. A leftover purchase is verified and consumed before a new
 * order is prepared. A new order is then fetched, billed, verified and consumed. Service callbacks
 * and billing callbacks share orderInfo, the two Purchase fields and the waiting dialog, and every
 * exit path sets result code 2001, 2002 or 2003 before finishing.
 */
package com.torrora.android.sdk.wallet;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.Purchase;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.googleplay.GooglePlayCallbackListener;
import com.torrora.android.sdk.googleplay.GooglePlayHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayActivity extends FragmentActivity implements WaitingDialog.WaitingDialogListener {
    /**
     * Only written to the log in onCreate.
     */
    private static String versionName = "1.2.1";
    private static final String tag = "wallet.gp";
    private QGOrderInfo orderInfo;
    private QGRoleInfo roleInfo;

    private String gamePackageName;
    /**
     * Becomes true once launchPayment has been called, and decides whether backing out of the
     * waiting dialog counts as a failure or a cancel.
     */
    private boolean hasCallGooglePlay = false;

    /**
     * Passed to orderInfo.changeType before the service is bound, so every later service call
     * carries this type.
     */
    private static final int GOOGLE_PLAY_PAY_TYPE = 30;

    private WaitingDialog waitingDialog;

    private IQuickGameService quickGameService;
    private IQuickGameServiceCallback.Stub quickGameServiceCallback;
    private ServiceConnection connection;

    /**
     * Sent as the second argument of every verify call made to the service.
     */
    public static String SIGNATURE = "SIGNATURE-V3";
    /**
     * The purchase just made, stored in onPaySuccessful and consumed later by consumeCurrentAsync.
     */
    private Purchase currentPurchase;
    /**
     * An earlier unconsumed purchase found by the query; it is read when verifying again with a
     * new order number and when consuming the history purchase.
     */
    private Purchase queryPurchase;
    /**
     * Both point at the "walletOrder" preferences, which cache an order number ("quickNum") and a
     * goods id ("sku") between runs.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "version:" + versionName);

        setContentView(getId("activity_google_play", "layout"));

        // The dialog stays up through binding, setup and ordering until callGooglePlay dismisses
        // it just before billing opens.
        showWaitingDialog("loading...");
        hasCallGooglePlay = false;

        if (isDataValid()) {
            orderInfo.changeType(GOOGLE_PLAY_PAY_TYPE);
            bindService();
        } else {
            // orderInfo may be the missing extra, so the order id is guarded here, while the
            // finishActivity helpers assume it is present.
            payFailed(orderInfo != null ? orderInfo.getProductOrderId() : null, "the data come from game is invalid.");
            finish();
        }
    }

    /**
     * 是否有效的数据
     * @return true 有效 ，false 无效
     */
    private boolean isDataValid() {
        Log.d(tag, "isDataValid");
        // The game must supply all three extras; roleInfo is never inspected beyond this null
        // check, only forwarded to the service.
        Intent intent = getIntent();
        orderInfo = intent.getParcelableExtra("orderInfo");
        roleInfo = intent.getParcelableExtra("roleInfo");
        gamePackageName = intent.getStringExtra("gamePackageName");
        return orderInfo != null && roleInfo != null && !TextUtils.isEmpty(gamePackageName);
    }

    /**
     * bind quickgame service
     */
    private void bindService() {
        // Targets the service by action, limited to the game's own package; Android 5.0 and later
        // reject an implicit intent with no package when binding a service.
        Intent intent = new Intent("com.torrora.service");
        if (Build.VERSION.SDK_INT >= 4) {
            intent.setPackage(gamePackageName);
        }
        connection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(tag, "onServiceDisconnected");
                quickGameService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(tag, "onServiceConnected");
                // The order matters: the service handle and callback must exist before billing
                // setup, because the billing callbacks call quickGameService right away.
                initQuickGameService(service);
                setupGooglePlay();
            }
        };

        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     *初始化QuikcGame Service
     */
    private void initQuickGameService(IBinder service) {
        // Only the first connection creates the proxy and registers the callback; the field is
        // cleared again only by onServiceDisconnected.
        if (quickGameService == null) {
            quickGameService = IQuickGameService.Stub.asInterface(service);
            try {
                // The stub must be built before registering it, otherwise a null callback would be
                // passed to the service.
                initQuickGameServiceCallback();
                quickGameService.registerCallback(quickGameServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动Google play
     */
    private void setupGooglePlay(){
        // The listener is installed before startSetup so that the setup result, and every later
        // billing event, reaches it.
        GooglePlayHelper.getInstance(this).setGooglePlayListener(new GooglePlayCallbackListener() {

            @Override
            public void onSetupSuccessful() {
                Log.e(tag, "google play setup success!");
                // Setup only leads to a query for this order's goods id; one of the two
                // onQuerySuccessful overloads or onQueryFailed then decides the path.
                GooglePlayHelper.getInstance(GooglePlayActivity.this).queryPurchases(orderInfo.getGoodsId());
            }

            @Override
            public void onSetupFailed(String msg) {
                Log.e(tag, "google play setup failed:" + msg);
                show(msg);
                finishActivityForError("google play setup failed:" + msg);
            }

            @Override
            public void onQuerySuccessful(Purchase p) {
                Log.e(tag, "onQuerySuccessful has purchase");//有订单
                queryPurchase = p;
                try {
                    sp=getSharedPreferences("walletOrder", 0);
                    String quickOrder = sp.getString("quickNum","");
                    String quickGood = sp.getString("sku","");

                    Log.d(tag, "缓存的订单："+quickOrder+"&&商品："+quickGood);
                    // Picks the order number used to verify the leftover purchase: its developer
                    // payload when non-empty, else the number cached by getReOrderIdSuccessful,
                    // else a fresh one requested through prePay when the purchase is for the same
                    // goods. For example, an empty payload with a cached quickNum of "A1" verifies
                    // the purchase against "A1".
                    if(p.getDeveloperPayload() != null && !p.getDeveloperPayload().equals("")){
                        Log.d(tag, "有绑定DeveloperPayload");
                        quickGameService.verifyGooglePlayHistoryOrder(p.getOriginalJson(), SIGNATURE, p.getDeveloperPayload());
                    }else if(quickOrder!= null && !quickOrder.equals("")){
                        Log.d(tag, "onQuerySuccessful00000");
                        quickGameService.verifyGooglePlayHistoryOrder(p.getOriginalJson(), SIGNATURE, quickOrder);
                    }else{
                        if(queryPurchase.getSku().equals(orderInfo.getGoodsId())){//与已买的商品一致
                            Log.d(tag, "onQuerySuccessful11111");
                            quickGameService.prePay(orderInfo, roleInfo);
                        }else{
                            Log.d(tag, "onQuerySuccessful22222");
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onQueryFailed(String msg) {
                Log.e(tag, "onQueryFailed");
                show(msg);
                finishActivityForError("google play query failed. msg:" + msg);
            }

            @Override
            public void onPaySuccessful(Purchase p, String orderId) {//支付成功  接下来验证订单
                Log.e(tag, "onPaySuccessful");
                // Kept for consumeCurrentAsync, which runs only after the service confirms the
                // purchase.
                currentPurchase = p;
                // A new dialog is shown here because callGooglePlay dismissed the previous one
                // before billing opened.
                showWaitingDialog("loading...");
                try {
                    quickGameService.verifyGooglePlay(p.getOriginalJson(), SIGNATURE, orderId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPayFailed(String msg) {
                Log.e(tag, "onPayFailed");
                finishActivityForError("google play pay failed. msg:" + msg);
            }

            @Override
            public void onPayCanceled() {
                Log.e(tag, "onPayCanceled");
                finishActivityForCancel();
            }

            @Override
            public void onConsumeHistorySuccessful() {
                Log.e(tag, "onConsumeHistorySuccessful");
                // Once the old purchase is consumed, the payment info is uploaded and a normal
                // order is prepared, so the same activity continues with the new payment.
                uploadPayInfo();
                try {
                    quickGameService.preparePay(orderInfo, roleInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConsumeHistoryFailed(String msg) {
                Log.e(tag, "onConsumeHistoryFailed");
                finishActivityForError("after query consume failed:" + msg);
            }

            @Override
            public void onConsumeCurrentSuccessful() {
                Log.e(tag, "onConsumeCurrentSuccessful");
                // Only a consumed purchase ends in success: result 2001 carries the order id,
                // extras and both info objects back to the caller.
                paySuccess(orderInfo.getProductOrderId(),orderInfo.getExtrasParams());
                GooglePlayActivity.this.finish();
            }

            @Override
            public void onConsumeCurrentFailed(String msg) {
                Log.e(tag, "onConsumeCurrentFailed");
                finishActivityForError("after pay consume failed:" + msg);
            }

            // Overload without a purchase: nothing is left unconsumed, so ordering starts straight
            // away.
            @Override
            public void onQuerySuccessful() {
                Log.e(tag, "onQuerySuccessful");
                try {
                    quickGameService.preparePay(orderInfo, roleInfo);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // Any exception from startSetup ends the activity as a failure instead of leaving the
            // dialog up.
            GooglePlayHelper.getInstance(this).startSetup(this);
        } catch (Exception e) {
            finishActivityForError("setup GooglePlay Exception");
            e.printStackTrace();
        }
    }

    private void uploadPayInfo(){
        try{
            quickGameService.uploadPayInfo(orderInfo, roleInfo);
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing results can come back through the activity result, so they are forwarded to the
        // helper.
        GooglePlayHelper.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    /*
     * util start
     */

    public void showWaitingDialog(String tag) {
        waitingDialog = WaitingDialog.newInstance();
        waitingDialog.show(getSupportFragmentManager(), tag);
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null) {
            // The state-loss variant lets this run after onSaveInstanceState without an exception.
            waitingDialog.dismissAllowingStateLoss();
            waitingDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted while the page is open: the button labelled by hw_gp_dialog_ok
        // cancels the payment, and the one labelled by hw_gp_dialog_cancel only closes the prompt.
        // Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(getId("hw_gp_dialog_title", "string")))
                    .setMessage(getString(getId("hw_gp_dialog_message", "string")))
                    .setNegativeButton(getString(getId("hw_gp_dialog_ok", "string")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishActivityForCancel();
                        }
                    })
                    .setPositiveButton(getString(getId("hw_gp_dialog_cancel", "string")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs orderInfo to be set, so it is only reached after isDataValid has succeeded; it sets
     * result 2002 with the message and finishes.
     */
    public void finishActivityForError(String errorMsg) {
        if (waitingDialog != null && waitingDialog.getDialog().isShowing()) {
            waitingDialog.dismissAllowingStateLoss();
        }
        payFailed(orderInfo.getProductOrderId(), errorMsg);
        GooglePlayActivity.this.finish();
    }

    public void finishActivityForCancel(){
        if (waitingDialog != null && waitingDialog.getDialog().isShowing()) {
            waitingDialog.dismissAllowingStateLoss();
        }
        // Result 2003 carries only the order id.
        payCancel(orderInfo.getProductOrderId());
        GooglePlayActivity.this.finish();
    }

    /**
     * 显示消息
     */
    private void show(final String msg) {
        // Service callbacks arrive on a binder thread, and a Toast has to be made on the UI
        // thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(GooglePlayActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onWaitingDialogBack() {
        // After billing has been opened, a payment may already be under way, so leaving is
        // reported as an error with an empty message instead of a cancel.
        if (hasCallGooglePlay) {
            finishActivityForError("");
        } else {
            finishActivityForCancel();
        }
    }

    private int getId(String name, String type) {
        // Resources are looked up by name at runtime; getIdentifier returns 0 when the name is not
        // found in this package.
        return getResources().getIdentifier(name, type, getPackageName());
    }

    /**
     * 初始化 服务回调
     */
    private void initQuickGameServiceCallback() {
        if (quickGameServiceCallback == null) {
            quickGameServiceCallback = new IQuickGameServiceCallback.Stub() {

                @Override
                public void verifyHistoryOrderSuccessful(String oData) throws RemoteException {//消耗未消耗商品
                    Log.d(tag, "verify history google play order successful");
                    consumeHistoryAsync(oData);
                }

                @Override
                public void verifyHistoryOrderFailed(String errorMsg) throws RemoteException {
                    show(errorMsg);
                    finishActivityForError("verify history google play order failed. " + errorMsg);
                }

                @Override
                public void verifyCurrentOrderSuccessful(String orderData) throws RemoteException {
                    Log.d(tag, "verify current google play order successful.");
                    consumeCurrentAsync(orderData);
                }

                @Override
                public void verifyCurrentOrderFailed(String errorMsg) throws RemoteException {
                    Log.e(tag, "verify current google play order failed");
                    show(errorMsg);
                    finishActivityForError("verify current google play order failed. " + errorMsg);
                }

                @Override
                public void getOrderIdSuccessful(String orderData) throws RemoteException {
                    Log.d(tag, "get orderId successful.");
                    callGooglePlay(orderData);
                }

                @Override
                public void getOrderIdFailed(String errorMsg) throws RemoteException {
                    finishActivityForError("get orderId failed.");
                }

                @Override
                public void getReOrderIdSuccessful(String data) throws RemoteException {
                    Log.d(tag, "get orderId successful.");
                    JSONObject dataJson;
                    try {
                        dataJson = new JSONObject(data);

                        // Expects a body such as {"data":{"orderNo":"B7"}}; "B7" is cached
                        // together with the current goods id, then used to verify the leftover
                        // purchase.
                        JSONObject resultDataJson = dataJson.getJSONObject("data");

                        String result1 = resultDataJson.getString("orderNo");
                        Log.d(tag, "新订单："+result1+"商品id："+orderInfo.getGoodsId());

                        sp=getSharedPreferences("walletOrder", 0);
                        editor=sp.edit();
                        editor.putString("quickNum", result1);
                        editor.putString("sku", orderInfo.getGoodsId());
                        // commit writes synchronously, so the number is saved before verification
                        // starts and a later run can reuse it through the cached-order branch of
                        // onQuerySuccessful.
                        editor.commit();

                        quickGameService.verifyGooglePlayHistoryOrder(queryPurchase.getOriginalJson(), SIGNATURE, result1);
                    } catch (JSONException e) {

                    }

                }

                @Override
                public void getReOrderIdFailed(String errorMsg) throws RemoteException {
                    finishActivityForError("get orderId failed." + errorMsg);
                }

            };
        }
    }

    private void consumeHistoryAsync(final String content) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                JSONObject data;
                try {
                    data = new JSONObject(content);
                    // Only a "message" containing AsyRequestSuccess leads to consumption; any
                    // other message, or a parse error, leaves the purchase unconsumed and the
                    // activity open.
                    String result = data.getJSONObject("data").getString("message");
                    if (result.contains("AsyRequestSuccess")) {
                        GooglePlayHelper.getInstance(GooglePlayActivity.this).consumeHistoryAsync(queryPurchase);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(tag, "verify history google play order Exception.");
                }
            }
        });
    }

    private void payError(final String content) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    private void consumeCurrentAsync(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data;
                try {
                    data = new JSONObject(content);
                    String result = data.getJSONObject("data").getString("message");

                    if (result.contains("AsyRequestSuccess")) {
                        Log.d(tag, "consume");
                        // currentPurchase was set in onPaySuccessful, which is what started this
                        // verification.
                        GooglePlayHelper.getInstance(GooglePlayActivity.this).consumeCurrentAsync(currentPurchase);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the history case, a malformed reply here ends the activity as a
                    // failure.
                    finishActivityForError("verify current google play order Exception.");
                }
            }
        });
    }

    private void callGooglePlay(final String content) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String result;
                JSONObject data;
                try {
                    data = new JSONObject(content);

                    JSONObject resultData = data.getJSONObject("data");
                    // The service's order number, for example "C3" from {"data":{"orderNo":"C3"}},
                    // is handed to billing together with the goods id.
                    result = resultData.getString("orderNo");

                    // The dialog is removed first so it does not sit on top of the billing screen.
                    dismissWaitingDialog();
                    GooglePlayHelper.getInstance(GooglePlayActivity.this).launchPayment(GooglePlayActivity.this, orderInfo.getGoodsId(), result);
                    hasCallGooglePlay = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    finishActivityForError("get orderId Exception.");
                }
            }
        });
    }

    private void paySuccess(String orderId, String extraParams){
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("extraParams", extraParams);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("roleInfo", roleInfo);
        // The codes 2001, 2002 and 2003 are what the calling activity receives for success,
        // failure and cancel.
        setResult(2001, intent);
    }

    private void payFailed(String orderId,String msg){
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("msg", msg);
        setResult(2002, intent);
    }

    private void payCancel(String orderId){
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        setResult(2003, intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is torn down before unbinding so no billing callback reaches a destroyed
        // activity.
        GooglePlayHelper.getInstance(this).onDestroy();
        // Non-null only while connected, so unregister and unbind are skipped if binding never
        // completed or the service disconnected.
        if(quickGameService != null) {
            try {
                quickGameService.unregisterCallback(quickGameServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(connection);
        }
    }
}
