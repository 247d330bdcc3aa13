// Stand-in for the U8 framework's activity callback: a plug-in registers one with
// U8SDK.setActivityCallback and gets the activity lifecycle calls the game makes on U8SDK.
package com.u8.sdk;

import android.content.Intent;

public class ActivityCallbackAdapter {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
