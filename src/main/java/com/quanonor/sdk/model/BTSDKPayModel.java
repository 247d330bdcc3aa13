/*
 * Runs an in-app purchase from order creation to delivery through one shared instance. pay stores
 * the activity, parameters and callback, then opens a progress dialog. It maps the SKU to a
 * product id from the init data and asks the server for an order number; on success it records
 * that number with BTSDKMorderHelper and starts Google Play billing through BillingApiHelper. The
 * two requestSignatureOrder overloads take a finished purchase, send it to the server for
 * verification, retry while the server reports state "3" and consume the purchase once it is
 * accepted. Dialog text, icon and delayed dismissal go through updateUI and updateUIs, and results
 * reach the caller through onPayCallback, so each new pay call overwrites the state of the
 * previous flow.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.bean.BTCheckOrderBean;
import com.quanonor.sdk.model.bean.BTOrderBean;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.model.bean.BTProductBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程
 * 1. 检测登录
 * 2. 通过请求服务器生成订单号
 * 3. 通过谷歌支付SDK支付
 * 4. 收到来自谷歌的响应
 * 5. 将该响应提交给服务器认证
 * 6. 等服务器认证成功后，进行消耗，让商品可以再次购买
 */
public class BTSDKPayModel {

    /**
     * Created eagerly, so every caller of getInstance shares the dialog, params, callback and
     * activity fields below.
     */
    private static final BTSDKPayModel ourInstance = new BTSDKPayModel();
    private static final String TAG="BTSDK_PAY_MODEL";

    public static BTSDKPayModel getInstance() {
        return ourInstance;
    }

    /**
     * Replaced on each showPayDialog. updateUI and updateUIs null-check the two views, so calls
     * made before any pay only affect the callback, not the screen.
     */
    private Dialog mPayDlg;
    private TextView mPayTv;
    private ImageView mPayIv;
    /**
     * Set by pay and read later from asynchronous request callbacks: createOrder reads mPayParams
     * and onPayCallback reads mPayCallback.
     */
    private BTPayParams mPayParams;
    private PayCallback mPayCallback;
    /**
     * Also used as the toast context, for the package-name check in the billing-library overload
     * and for the device id in commitLoseOrder, even when commitLoseOrder is given a different
     * activity.
     */
    private Activity mActivity;

    public Activity getActivity(){
        return mActivity;
    }

    /**
     * Fields are assigned before the dialog opens because the order and verification callbacks
     * read them after this method returns.
     */
    public void pay(Activity activity, String skuId, BTPayParams btPayParams, PayCallback payCallback){
        mPayCallback = payCallback;
        mPayParams = btPayParams;
        mActivity = activity;
        showPayDialog(activity, skuId);
    }

    private void showPayDialog(Activity activity, String skuId) {
        // setCanceledOnTouchOutside(false) keeps a stray tap from closing the dialog mid-payment.
        // Dismissal happens in updateUIs, two seconds after a call with isMustDimiss set.
        mPayDlg = new Dialog(activity, R.style.MJSDK_DLG_STYLE);
        View payView = View.inflate(activity, R.layout.bt_sdk_dialog_pay, null);
        mPayTv = payView.findViewById(R.id.sdkTvPayContent);
        mPayIv = payView.findViewById(R.id.sdkIvPayState);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPayDlg.addContentView(payView, lp);
        mPayDlg.setCanceledOnTouchOutside(false);
        mPayDlg.show();



        // Null comes back either for the "-1" id (getGoodId has already reported that failure) or
        // for a SKU absent from the product list. Either way the flow stops here with the text set
        // and the icon hidden.
        String goodId = getGoodId(skuId);
        if (TextUtils.isEmpty(goodId)){
            updateUI(R.string.sdk_pay_err_sku_id_fail, false, false, false);
            ToastUtils.showCenter(mActivity, "未定义此商品");
            onPayCallback(false, "未定义此商品");
            return;
        }

        //第一步：生成订单号
        updateUI(R.string.sdk_pay_state_order, false, false, false);
        createOrder(goodId, skuId);

    }

    /**
     * 根据sku获取商品的good id ，用于生成订单号
     */
    public String getGoodId(String skuId){
        // "-1" is rejected before the product list is searched. The toast is posted through
        // BTSDKMainHandler, and the dialog shows the failure icon and closes after two seconds.
        if (skuId.equals("-1")){
            BTSDKMainHandler.getInstance().post(()
                    -> ToastUtils.showCenter(mActivity, "支付id错误"));
            updateUI("支付id错误", true, false, true);
            onPayCallback(false, "支付id错误");
            return null;
        }
        // Linear search where the first matching sku_id wins. For example, skuId "coin_60" returns
        // getId() of the first bean whose getSku_id() is "coin_60". A null or empty list, or no
        // match, gives null.
        ArrayList<BTProductBean> productBeens = BTSDKModel.getInstance().getInitDataBean().getProduct_arr();
        if (productBeens!=null && productBeens.size()>0){
            for (BTProductBean bean : productBeens){
                if (skuId.equals(bean.getSku_id())){
                    return bean.getId();
                }
            }
        }
        return null;
    }

    private void createOrder(String goodId, String skuId) {
        // Without a complete login the method returns before any request is sent.
        if (!checkLogin()){
            return;
        }
        BTUserXHBean xhBean = BTSDKModel.getInstance().getBtXHBean();
        // TreeMap keeps the request keys in sorted order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        params.put("good_id", goodId);
        params.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        params.put("username", xhBean.getUsername());
        params.put("token", xhBean.getToken());
        // If mPayParams or one of its getters throws, the exception is printed. Any keys put
        // before the failure stay, and the rest of the server and role fields are left out.
        try{
            params.put("servername", mPayParams.getServername());
            params.put("serverid", mPayParams.getServerid());
            params.put("extendsinfo", mPayParams.getExtendsinfo());
            params.put("role_id", mPayParams.getRole_id());
            params.put("role_name", mPayParams.getRole_name());
        }catch (Exception e){
            e.printStackTrace();
        }
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        // pid and gameid are sent only when BTSDKApi holds a non-empty value.
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mPid)){
            params.put("pid", BTSDKApi.getInstance().mPid);
        }
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mGameId)){
            params.put("gameid", BTSDKApi.getInstance().mGameId);
        }
        BTSDKApiHelper.request(params,
                API_PAY_ORDER,
                (isResultOk, result) -> {
                    // Three failure levels are handled separately: transport failure, an
                    // unparseable or null body, and a body whose isOk() is false. Each one reports
                    // through onPayCallback.
                    if (isResultOk){

                        Gson gson = new Gson();
                        BTOrderBean btOrderBean = gson.fromJson(result, BTOrderBean.class);
                        if (btOrderBean != null){
                            if (btOrderBean.isOk()){
                                // An ok response still fails if data or its out_trade_no is
                                // missing, because billing cannot start without the server's order
                                // number.
                                if (btOrderBean.getData() == null){
                                    onPayCallback(false, "数据异常!" + btOrderBean.msg);
                                    return;
                                }
                                if (TextUtils.isEmpty(btOrderBean.getData().out_trade_no)){
                                    onPayCallback(false, "数据异常!" + btOrderBean.msg);
                                    return;
                                }
                                // The order number is recorded against the SKU before billing
                                // starts, and the same number is handed to BillingApiHelper.pay.
                                BTSDKMorderHelper.getInstance().onPOrderCreated(skuId, btOrderBean.data.out_trade_no);

                                updateUI(R.string.sdk_pay_state_google, false, false, false);
                                BillingApiHelper.pay(skuId, btOrderBean.data.out_trade_no);
                            }
                            else {
                                updateUI("生成订单失败 : " + btOrderBean.msg, true, false, true);
                                onPayCallback(false, "生成订单失败 : " + btOrderBean.msg);
                            }
                        }
                        else {
                            updateUI("生成订单失败!", true, false, true);
                            onPayCallback(false, "生成订单失败!");
                        }
                    }
                    else {
                        updateUI("生成订单失败，请更换网络后重试！", true, false, true);
                        onPayCallback(false, "生成订单失败，请更换网络后重试！");
                    }
                });
    }

    /**
     * True only when the user bean exists and its token, uid and username are all non-null. Empty
     * strings still pass.
     */
    public boolean checkLogin() {
        BTUserXHBean xhBean = BTSDKModel.getInstance().getBtXHBean();
        if (xhBean !=  null){
            return !(xhBean.getToken() == null ||
                    xhBean.getUid() == null ||
                    xhBean.getUsername() == null);
        }
        else {
            return false;
        }
    }

    /**
     * 请求订单
     */
    public void requestSignatureOrder(Purchase gp, String outTradeNo, int cishu) {
        // When no order number is passed in, BTSDKMorderHelper is asked for one belonging to this
        // purchase.
        if (TextUtils.isEmpty(outTradeNo)){
            outTradeNo = BTSDKMorderHelper.getInstance().getPOrder(gp);
        }
        // If no order number can be found, the purchase is consumed and the user is asked to
        // submit the Google order id. No verification request is sent and no callback is made.
        if (TextUtils.isEmpty(outTradeNo)){
            BillingApiHelper.consume(gp);
            updateUI("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!", true, false, true);
            return;
        }
        updateUI(R.string.sdk_pay_state_good, false, false, false);

        // The purchase and order number are handed to BTSDKMorderHelper before the server call, so
        // the link exists even if verification never completes.
        BTSDKMorderHelper.getInstance().onGooglePay(gp, outTradeNo);


        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        // The Google order id goes out under both google_orderid and backorderid, and pay_status
        // is always sent as "1".
        params.put("google_orderid", gp.getOrderId());
        params.put("backorderid", gp.getOrderId());
        params.put("purchase_token", gp.getToken());
        params.put("pay_status", "1");
        params.put("out_trade_no",  outTradeNo);
        params.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        // outTradeNo may have been reassigned above, so the lambda needs this effectively-final
        // copy to capture it.
        String finalOutTradeNo = outTradeNo;
        BTSDKApiHelper.request(params, API_PAY_CALLBACK,
                (isResultOk, result) -> {
                    if (isResultOk){
                        try {
                            Gson gson = new Gson();
                            BTCheckOrderBean checkOrderBean = gson.fromJson(result, BTCheckOrderBean.class);
                            if (checkOrderBean != null){
                                if (checkOrderBean.isOk()){
                                    // An accepted response with no data is handled like an
                                    // accepted payment, and the method returns before the state
                                    // checks below.
                                    if (checkOrderBean.getData() == null){
                                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                        onPayCallback(true, "ok");

                                        BTSDKMorderHelper.getInstance().onOrderSync(gp.getOrderId());
                                        BTSDKApi.getInstance().setFloatShowRecharge();
                                        // Both BillingApiHelper.consume overloads are called, once
                                        // with the Purchase object and once with its token.
                                        BillingApiHelper.consume(gp);
                                        BillingApiHelper.consume(gp.getToken());


                                        return;
                                    }

                                    // A missing or empty pay_status is turned into "3", so it
                                    // takes the retry branch.
                                    String pay_state = checkOrderBean.getData().getPay_status();
                                    if (TextUtils.isEmpty(pay_state)){
                                        pay_state = "3";
                                    }


                                    // States "1" and "2" both count as delivered: success is
                                    // reported, the order is marked synced, the recharge float is
                                    // flagged and the purchase is consumed.
                                    if (pay_state.equals("1")
                                            || pay_state.equals("2")){
                                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                        onPayCallback(true, "ok");

                                        BTSDKMorderHelper.getInstance().onOrderSync(gp.getOrderId());
                                        BTSDKApi.getInstance().setFloatShowRecharge();
                                        BillingApiHelper.consume(gp);
                                        BillingApiHelper.consume(gp.getToken());


                                    }
                                    else if (pay_state.equals("3")){
                                        // The attempt count grows by one per "3" reply, and a
                                        // retry happens while the next count is at most 4. A first
                                        // call with cishu 1 retries at 2, 3 and 4, then gives up
                                        // when the count would reach 5.
                                        int nextCishu = cishu + 1;
                                        if (nextCishu <= 4){
                                            updateUI("重新發貨中......", false, false, false);
                                            requestSignatureOrder(gp, finalOutTradeNo, nextCishu);
                                        }
                                        else {
                                            updateUI("無法連接SDK服務器,請更換網絡後重試!",
                                                    true, false, true);
                                            onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
                                        }
                                    }
                                    else {
                                        // Any other state is reported as an invalid order, and the
                                        // dialog closes after two seconds.
                                        onPayCallback(false, "非法訂單 : " + checkOrderBean.getMsg());
                                        updateUI("無法核實訂單......",
                                                true, false, true);
                                    }
                                }
                                else {
                                    // A response with isOk() false shows and reports the server's
                                    // own message.
                                    updateUI(checkOrderBean.getMsg(), true, false, true);
                                    onPayCallback(false, checkOrderBean.getMsg());
                                }
                            }
                            else {
                                updateUI("数据异常", true, false, true);
                                onPayCallback(false, "数据异常");
                            }
                        }
                        catch (Exception e){
                            Log.e("ERROR", "数据错误，查询服务器服务账号");
                        }

                    }
                    else {
                        // After a transport failure the same request is sent again with the
                        // attempt count reset to 1.
                        requestSignatureOrder(gp, finalOutTradeNo, 1);
                    }

                });
    }

    /**
     * 请求订单
     */
    public void requestSignatureOrder(com.android.billingclient.api.Purchase gp, String outTradeNo, int cishu) {
        // Purchases whose package name differs from the current activity's are ignored. When no
        // activity has been set yet, the check is skipped.
        if (mActivity != null && !gp.getPackageName().equals(mActivity.getPackageName())){
            return;
        }
        if (TextUtils.isEmpty(outTradeNo)){
            outTradeNo = BTSDKMorderHelper.getInstance().getPOrder(gp);
        }
        if (TextUtils.isEmpty(outTradeNo)){
            // This overload consumes by purchase token, because the billing-library Purchase
            // exposes getPurchaseToken.
            BillingApiHelper.consume(gp.getPurchaseToken());
            updateUI("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!", true, false, true);
            return;
        }
        updateUI(R.string.sdk_pay_state_good, false, false, false);

        BTSDKMorderHelper.getInstance().onGooglePay(gp, outTradeNo);


        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        params.put("google_orderid", gp.getOrderId());
        params.put("backorderid", gp.getOrderId());
        // The request has the same fields as the other overload; only the token getter differs.
        params.put("purchase_token", gp.getPurchaseToken());
        params.put("pay_status", "1");
        params.put("out_trade_no",  outTradeNo);
        params.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        // This copy is captured by the retry lambda below because outTradeNo may have been
        // reassigned.
        String finalOutTradeNo = outTradeNo;
        BTSDKApiHelper.request(params, API_PAY_CALLBACK,
                (isResultOk, result) -> {
                    if (isResultOk){
                            // Unlike the other overload, this response handling has no try/catch
                            // around Gson parsing.
                            Gson gson = new Gson();
                            BTCheckOrderBean checkOrderBean = gson.fromJson(result, BTCheckOrderBean.class);
                            if (checkOrderBean != null){
                                if (checkOrderBean.isOk()){
                                    if (checkOrderBean.getData() == null){
                                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                        onPayCallback(true, "ok");

                                        BTSDKMorderHelper.getInstance().onOrderSync(gp.getOrderId());
                                        BTSDKApi.getInstance().setFloatShowRecharge();
                                        // The purchase is consumed once by token here, while the
                                        // other overload also consumes the Purchase object.
                                        BillingApiHelper.consume(gp.getPurchaseToken());


                                        return;
                                    }

                                    String pay_state = checkOrderBean.getData().getPay_status();
                                    if (TextUtils.isEmpty(pay_state)){
                                        pay_state = "3";
                                    }


                                    if (pay_state.equals("1")
                                            || pay_state.equals("2")){
                                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                                        onPayCallback(true, "ok");

                                        BTSDKMorderHelper.getInstance().onOrderSync(gp.getOrderId());
                                        BTSDKApi.getInstance().setFloatShowRecharge();
                                        BillingApiHelper.consume(gp.getPurchaseToken());


                                    }
                                    else if (pay_state.equals("3")){
                                        // This is the same retry budget as the other overload: the
                                        // next count must be at most 4.
                                        int nextCishu = cishu + 1;
                                        if (nextCishu <= 4){
                                            updateUI("重新發貨中......", false, false, false);
                                            requestSignatureOrder(gp, finalOutTradeNo, nextCishu);
                                        }
                                        else {
                                            updateUI("無法連接SDK服務器,請更換網絡後重試!",
                                                    true, false, true);
                                            onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
                                        }
                                    }
                                    else {
                                        onPayCallback(false, "非法訂單 : " + checkOrderBean.getMsg());
                                        updateUI("無法核實訂單......",
                                                true, false, true);
                                    }
                                }
                                else {
                                    updateUI(checkOrderBean.getMsg(), true, false, true);
                                    onPayCallback(false, checkOrderBean.getMsg());
                                }
                            }
                            else {
                                updateUI("数据异常", true, false, true);
                                onPayCallback(false, "数据异常");
                            }


                    }
                    else {
                        // After a transport failure the request is retried with the count reset to
                        // 1.
                        requestSignatureOrder(gp, finalOutTradeNo, 1);
                    }

                });
    }

    /**
     * The toast is posted through BTSDKMainHandler and uses the application context, not the
     * payment activity.
     */
    void showToast(String msg){
        BTSDKMainHandler.getInstance().post(()->ToastUtils.showCenter(BTSDKModel.getInstance().getApp(),
                msg));
    }

    /**
     * Only delegates to BillingApiHelper.checkOrder.
     */
    public void checkOrders(){
        BillingApiHelper.checkOrder();
    }


    /**
     * resId 0 leaves the text as it is. The icon and dismissal are still applied.
     */
    void updateUI(int resId, boolean canSee, boolean isSuccess, boolean isMustDimiss){
        // View.post runs the text change on the view's UI thread, so updateUI can be called from
        // request callbacks.
        if (mPayTv != null){
            mPayTv.post(()->{
                if (resId != 0){
                    mPayTv.setText(resId);
                }
            });
        }
        updateUIs(canSee, isSuccess, isMustDimiss);

    }


    /**
     * A null or empty message keeps the previous text. For example, a failure response with no msg
     * still sets the icon and dismissal but leaves the old status line.
     */
    public void updateUI(String msg, boolean canSee, boolean isSuccess, boolean isMustDimiss){

        if (mPayTv != null){
            mPayTv.post(()->{
                if (!TextUtils.isEmpty(msg)){
                    mPayTv.setText(msg);
                }
            });
        }
        updateUIs(canSee, isSuccess, isMustDimiss);

    }
    /**
     * The image is chosen even when canSee hides the icon, so a later visible call shows the right
     * picture.
     */
    void updateUIs(boolean canSee, boolean isSuccess, boolean isMustDimiss){
        if (mPayIv != null){
            mPayIv.post(()->{
                mPayIv.setVisibility(canSee?View.VISIBLE:View.GONE);
                mPayIv.setImageResource(isSuccess?
                        R.mipmap.btg_ic_pay_ok:R.mipmap.btg_ic_pay_fail);

            });
        }
        // Dismissal is posted through mPayTv with a 2000 ms delay so the final status stays
        // readable. If the views were never created, nothing is dismissed.
        if (isMustDimiss){
            if (mPayTv != null){
                mPayTv.postDelayed(()->{
                    mPayDlg.dismiss();
                }, 2000);
            }
        }
    }

    /**
     * When no callback was given, results are dropped.
     */
    public void onPayCallback(boolean isSuccess, String msg){
        if (mPayCallback != null){
            mPayCallback.onResult(isSuccess, msg);
        }
    }

    /** 生成订单号 */
    public  final static String API_PAY_ORDER     ="pay_v2/";
    /** 上传校验订单 */
    public  final static String API_PAY_CALLBACK  ="paydo_v2/";
    /** 丢单提交 */
    public  final static String API_LOSS_ORDER    ="record_lose_order_v2/";

    /**
     * 提交丢单
     * @param activity activity
     * @param orderId orderId 以GPA开头的订单号
     * @param showDebugToast 是否显示提示消息
     */
    public void commitLoseOrder(Activity activity, String orderId, boolean showDebugToast){
        // This returns silently, with no toast, when the user is not logged in or the id is empty.
        if (!checkLogin() || TextUtils.isEmpty(orderId)){
            return;
        }
        // Only ids starting with "GPA." and longer than 10 characters are submitted. For example,
        // "GPA.1234" has 8 characters and is rejected with a toast when showDebugToast is set.
        if (!orderId.startsWith("GPA.") || orderId.length()<=10){
            if (showDebugToast){
                ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), "请输入正确的谷歌订单号!");
            }
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        BTUserXHBean userBean = BTSDKModel.getInstance().getBtXHBean();
        params.put("client_type", "android");
        params.put("username",  userBean.getUsername());
        params.put("token",  userBean.getToken());
        params.put("backorderid", orderId);
        // The device id is taken from mActivity, the activity of the last pay call, not from the
        // activity parameter.
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mGameId)){
            params.put("gameid", BTSDKApi.getInstance().mGameId);
        }

        // The reply is read as JSON, and a missing state defaults to "err", so only an explicit
        // "ok" counts as success. Toasts appear only when showDebugToast is true, and a JSON error
        // is just printed.
        BTSDKApiHelper.request(params, API_LOSS_ORDER, (isRequestOk, result) -> {
            if (isRequestOk){
                if (!TextUtils.isEmpty(result)){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String state = jsonObject.optString("state", "err");
                        String msg = jsonObject.optString("msg", "err");
                        if (state.equals("ok")){
                            if (showDebugToast){
                                ToastUtils.showCenter(activity,
                                        "提交成功,请耐心等待,核实后将为您补单.");
                            }
                        }
                        else {
                            if (showDebugToast){
                                ToastUtils.showCenter(activity,
                                        msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                if (showDebugToast){
                    // Network-failure toasts use the application context rather than the activity
                    // passed in.
                    ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), "网络连接失败");
                }
            }
        });
    }

}
