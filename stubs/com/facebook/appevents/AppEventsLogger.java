// Stand-in for the Facebook SDK's AppEventsLogger: every event and purchase it is sent is recorded,
// in order, in one list shared by all loggers (getLoggedEvents(); clear() it to reset). A purchase
// is recorded as "fb_mobile_purchase" with the amount as its value and the currency code added to
// its parameters under EVENT_PARAM_CURRENCY.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** One logged event; valueToSum and parameters are null when none was sent. */
    public static final class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;

        Event(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }

    private static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static List<Event> getLoggedEvents() {
        return EVENTS;
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle withCurrency = parameters == null ? new Bundle() : new Bundle(parameters);
        withCurrency.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), withCurrency);
    }

    private static void record(String eventName, Double valueToSum, Bundle parameters) {
        EVENTS.add(new Event(eventName, valueToSum, parameters == null ? null : new Bundle(parameters)));
    }
}
