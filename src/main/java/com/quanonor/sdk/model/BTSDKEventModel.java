/*
 * Sends SDK analytics events to the Facebook App Events logger, to Firebase Analytics through two
 * private helpers, and, for registration and purchase, to Adjust. Most methods log the same event
 * name to both Facebook and Firebase. Activate, register, into-game and purchase also send a
 * one-time "_only" event, guarded by a boolean in BTSPUtils that is set before the send. The
 * singleton is created lazily, and its Facebook logger is built from BTSDKModel's application. So
 * BTSDKModel must hold its app before getInstance is first called.
 */
package com.quanonor.sdk.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSPUtils;

import java.math.BigDecimal;
import java.util.Currency;

public class BTSDKEventModel {

    private AppEventsLogger logger;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BTSDKEventModel mInstance;

    public static BTSDKEventModel getInstance() {
        if (mInstance == null) {
            mInstance = new BTSDKEventModel();
        }
        return mInstance;
    }

    /**
     * The Facebook logger is bound once, to the application that BTSDKModel returns at
     * construction time.
     */
    private BTSDKEventModel() {
        logger = AppEventsLogger.newLogger(BTSDKModel.getInstance().getApp());
    }


    public void logActivateEvent() {
        logger.logEvent("fb_mobile_activate_app");
        logger.logEvent("activate");
        logEvent("activate");
        // The flag is written before the one-time event is logged. A crash between the two steps
        // would therefore drop that event rather than send it twice.
        boolean hasLogged = BTSPUtils.getBoolean("BT_SDK_EVENT_ACTIVATE_ONLY", false);
        if (!hasLogged) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_ACTIVATE_ONLY", true);
            logger.logEvent("activate_only");
            logEvent("activate_only");
        }

    }

    public void logCompleteRegistrationEvent() {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", "sdk_register");
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        logger.logEvent("register");
        logEvent("register");
        logEvent("sign_up");

        boolean hasLogged = BTSPUtils.getBoolean("BT_SDK_EVENT_REGISTER_ONLY", false);
        if (!hasLogged) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_REGISTER_ONLY", true);
            logger.logEvent("register_only");
            logEvent("register_only");
        }



        // Adjust receives a registration event only when its model is open and a register token is
        // set. An empty token returns here, and nothing else in the method follows.
        if (BTSDKAdjustModel.getInstance().isOpen()) {
            String token = BTSDKAdjustModel.getInstance().getEventRegisterToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }
            AdjustEvent event = new AdjustEvent(token);
            Adjust.trackEvent(event);
        }
    }

    public void logIntoGameEvent() {
        logger.logEvent("into_game");
        logEvent("into_game");
        logEvent("login");
        boolean hasLogged = BTSPUtils.getBoolean("BT_SDK_EVENT_INTO_ONLY", false);
        if (!hasLogged) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_INTO_ONLY", true);
            logger.logEvent("into_game_only");
            logEvent("into_game_only");
        }
    }

    public void logFloatGameEvent() {
        logger.logEvent("into_float_page");
        logEvent("into_float_page");
    }

    /**
     * The order of logging is: a Facebook purchase with the store details, Firebase purchase and
     * sdk_purchase, a Facebook sdk_purchase carrying the value, the one-time flag, Firebase
     * ecommerce_purchase, and then an Adjust revenue event. Every amount is tagged USD.
     */
    public void logCompletePurchaseEvent(float amount, String order_id, Purchase purchase) {


        Bundle fbBundle = new Bundle();
        fbBundle.putString("fb_iap_purchase_token", purchase.getToken());
        fbBundle.putLong("fb_iap_purchase_time", purchase.getPurchaseTime());
        fbBundle.putString("fb_iap_product_id", purchase.getSku());
        fbBundle.putString("fb_transaction_id", purchase.getDeveloperPayload());
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance("USD"), fbBundle);

        logEvent("purchase");
        logEvent("sdk_purchase");

        Bundle params = new Bundle();
        params.putString("order_id", order_id);
        // The float amount is widened to double here and in BigDecimal.valueOf. For example, 0.99f
        // becomes 0.9900000095367432, because a float cannot hold 0.99 exactly.
        params.putDouble("price", amount);
        logger.logEvent("sdk_purchase", BigDecimal.valueOf(amount).doubleValue(), params);

        boolean hasLogged = BTSPUtils.getBoolean("BT_SDK_EVENT_PURCHASE_ONLY", false);

        if (!hasLogged) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_PURCHASE_ONLY", true);
            logger.logEvent("sdk_purchase_only");
            logEvent("sdk_purchase_only");
        }


        Bundle bd=new Bundle();
        bd.putString("currency", "USD");
        bd.putString("transaction_id", order_id);
        bd.putFloat("value", amount);
        logEvent("ecommerce_purchase",bd);

        // These early returns also skip the BT_SDK_GID_ marker at the end. When Adjust is open but
        // the token or order id is empty, the order is not marked. When Adjust is closed, it is
        // marked.
        if (BTSDKAdjustModel.getInstance().isOpen()) {
            String token = BTSDKAdjustModel.getInstance().getEventPurchaseToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }
            if (TextUtils.isEmpty(order_id)) {
                return;
            }
            AdjustEvent event = new AdjustEvent(token);
            event.setRevenue(amount, "USD");
            event.setOrderId(order_id);
            event.addCallbackParameter("order_id", order_id);
            Adjust.trackEvent(event);
        }
        // This marks the order as logged in preferences. A null order_id gives the key
        // "BT_SDK_GID_null".
        BTSPUtils.putBoolean("BT_SDK_GID_"+order_id,true);
    }

    /**
     * Add-to-cart is sent only to Facebook, with the price as the event's value.
     */
    public void logAddToCartEvent(String contentData, String contentId, String contentType, String currency,
                                  double price) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, contentData);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                price, params);
    }


    public void logCopyPassword() {
        logger.logEvent("copy_password");
        logEvent("copy_password");
    }

    public void logLossOrder() {
        logger.logEvent("loss_order");
        logEvent("loss_order");
    }

    public void logFacebookFans() {
        logger.logEvent("facebook_home");
        logEvent("facebook_home");
    }


    public void logGetCard() {
        logger.logEvent("game_card");
        logEvent("game_card");
    }

    public void logServer() {
        logger.logEvent("server_list");
        logEvent("server_list");
    }

    public void logDownloadApp() {
        logger.logEvent("download_app");
        logEvent("download_app");
    }



    /**
     * FirebaseAnalytics is fetched for BTSDKModel's application on every call. Any exception is
     * printed and dropped, so an analytics failure never reaches the calling method.
     */
    private void logEvent(String msg){
        try{
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());
            if(fa!=null){
                fa.logEvent(msg, null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * This works like the helper above but forwards the bundle as the event's parameters.
     */
    private void logEvent(String msg, Bundle bundle){
        try{
            FirebaseAnalytics fa = FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());
            if(fa!=null){
                fa.logEvent(msg, bundle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
