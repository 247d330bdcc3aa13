// Stand-in for the simulated channel (outside this project) that the LY helper asks whether its
// user failed or cancelled the login; here the user never did.
package com.ly.achive;

public class SimulateSDK {
    private static SimulateSDK instance;

    public static synchronized SimulateSDK getInstance() {
        if (instance == null) {
            instance = new SimulateSDK();
        }
        return instance;
    }

    public boolean isLoginFailOrCancel() {
        return false;
    }
}
