// Stand-in for the U8 framework's listener a game passes to U8Platform.init: the host's results
// (1/2 init, 4/5 login, 10/11 pay) and events.
package com.u8.sdk.platform;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.U8Order;
import com.u8.sdk.verify.UToken;

import java.util.List;

public interface U8InitListener {
    void onInitResult(int code, String msg);

    void onResult(int code, String msg);

    void onLoginResult(int code, UToken uToken);

    void onPayResult(int code, String orderID);

    void onSinglePayResult(int code, U8Order order);

    void onProductQueryResult(List<ProductQueryResult> results);

    void onLogout();

    void onDestroy();

    void onSwitchAccount(UToken uToken);
}
