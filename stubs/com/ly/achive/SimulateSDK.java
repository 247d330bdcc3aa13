// Stand-in for the simulated channel (outside this project) that the LY helper asks whether its
// user failed or cancelled the login. A game or test simulates that with setLoginFailOrCancel.
package com.ly.achive;

public class SimulateSDK {
    private static SimulateSDK instance;
    private volatile boolean loginFailOrCancel = false;

    public static synchronized SimulateSDK getInstance() {
        if (instance == null) {
            instance = new SimulateSDK();
        }
        return instance;
    }

    public boolean isLoginFailOrCancel() {
        return loginFailOrCancel;
    }

    public void setLoginFailOrCancel(boolean loginFailOrCancel) {
        this.loginFailOrCancel = loginFailOrCancel;
    }
}
