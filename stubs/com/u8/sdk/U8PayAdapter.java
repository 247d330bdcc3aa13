// Stand-in for the U8 framework's base of pay plug-ins. The host calls pay only when
// isSupportMethod("pay") answers true.
package com.u8.sdk;

public abstract class U8PayAdapter {
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    public void pay(PayParams data) {
    }
}
