// Stand-in for the U8 framework's base of user (account) plug-ins. The host calls a method on the
// plug-in only when isSupportMethod answers true for its name.
package com.u8.sdk;

public abstract class U8UserAdapter {
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    public void login() {
    }

    public void switchLogin() {
    }

    public void logout() {
    }

    public void submitExtraData(UserExtraData extraData) {
    }

    public void exit() {
    }
}
