/*
 * Builds a vertical column of five buttons in code, each tagged with its own label. Login, Pay,
 * Logout and Exit call SDKSDK; User centre starts BTUserCenterActivity directly. The WTSDK
 * listener is registered before initSDK, so login and switch-account results are heard from
 * initialisation onward. Every lifecycle callback is forwarded to U8SDK after the super call, and
 * activity results go to both U8SDK and WTSDK's activity callback.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.u8.sdk.U8SDK;
import com.wt.sdk.PayParam;
import com.wt.sdk.SDKParams;
import com.wt.sdk.SDKSDK;
import com.wt.sdk.WTSDK;

/**
 * The game's part: it initialises the channel through SDKSDK with the WT params, forwards its
 * lifecycle and activity results to the frameworks, and offers Login, Pay, User centre, Logout
 * and Exit. Each result it hears is printed as one line.
 */
public class GameActivity extends Activity {

    /**
     * The "[game]" prefix keeps the game's lines apart from other output in a test run.
     */
    static void say(String line) {
        System.out.println("[game] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addButton(root, "Login", v -> SDKSDK.getInstance().login());
        addButton(root, "Pay", v -> SDKSDK.getInstance().pay(this, gemPack()));
        addButton(root, "User centre", v -> startActivity(new Intent(this, BTUserCenterActivity.class)));
        addButton(root, "Logout", v -> SDKSDK.getInstance().logout());
        addButton(root, "Exit", v -> SDKSDK.getInstance().exit(null));
        setContentView(root);
        WTSDK.getInstance().setListener(new WTSDK.Listener() {
            @Override
            public void onLoginResult(String result) {
                say("login result: " + result);
            }

            @Override
            public void onSwitchAccount(String result) {
                say("switch account: " + result);
            }
        });
        SDKSDK.getInstance().initSDK(this, new SDKParams(this));
    }

    private void addButton(LinearLayout root, String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        // The tag equals the label, and ExampleRun.click finds buttons by that tag.
        button.setTag(label);
        button.setOnClickListener(listener);
        root.addView(button);
    }

    /**
     * Built anew on each Pay tap, so every payment sends the same product, server and role values.
     */
    private PayParam gemPack() {
        PayParam p = new PayParam();
        p.setPuId(7);
        p.setProductId("60");
        p.setProductIdx("btgame.gem60");
        p.setProductName("60 gems");
        p.setProductDesc("A pouch of 60 gems");
        p.setMoney(99);
        p.setRewardCount(60);
        p.setServerId("1");
        p.setServerName("S1");
        p.setRoleId("r1");
        p.setRoleName("Hero");
        p.setRoleLevel(1);
        p.setVip("0");
        return p;
    }

    @Override
    protected void onStart() {
        super.onStart();
        U8SDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        U8SDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        U8SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        U8SDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        U8SDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        U8SDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
        // Each result goes to both frameworks in turn; neither call is skipped based on the other.
        WTSDK.getInstance().getActivityCallback().onActivityResult(requestCode, resultCode, data);
    }
}
