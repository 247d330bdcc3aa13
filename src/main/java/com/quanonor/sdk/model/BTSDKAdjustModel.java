/*
 * Process-wide singleton that holds the register and purchase event tokens and an on/off flag; it
 * stores only what callers set, so the tokens start null and the flag false.
 */
package com.quanonor.sdk.model;

public class BTSDKAdjustModel {

    private static final BTSDKAdjustModel ourInstance = new BTSDKAdjustModel();

    public static BTSDKAdjustModel getInstance() {
        return ourInstance;
    }

    private String eventRegisterToken ;
    private String eventPurchaseToken ;
    /**
     * Public as well as exposed through setOpen and isOpen, so callers can also write it directly
     * and skip the setter.
     */
    public boolean isOpen ;

    private BTSDKAdjustModel() {
    }

    public String getEventRegisterToken() {
        return eventRegisterToken;
    }

    public void setEventRegisterToken(String eventRegisterToken) {
        this.eventRegisterToken = eventRegisterToken;
    }

    public String getEventPurchaseToken() {
        return eventPurchaseToken;
    }

    public void setEventPurchaseToken(String eventPurchaseToken) {
        this.eventPurchaseToken = eventPurchaseToken;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
