/*
 * Callbacks the SDK invokes from its requests; the game implements one and passes it to init.
 */
package com.ixmevia.sdk.platform;

import com.ixmevia.sdk.ProductQueryResult;
import com.ixmevia.sdk.SodaOrder;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.util.List;

/**
 * The game's listener for every answer of the SDK.
 */
public interface SodaInitListener {

    void onProductQueryResult(List<ProductQueryResult> result);

    /**
     * 1 for success, 2 with the reason when init fails.
     */
    void onInitResult(int resultCode, String msg);

    void OnLoginResult(SServer data);

    void onSDKLoginResult(String result);

    void onLogout();

    void onSwitchAccount(SToken sToken);

    void onPayResult(int resultCode, String msg);

    /**
     * 58 with the token after any auth answer, or 5 with null after a failed login.
     */
    void onAuthResult(int resultCode, SToken authResult);

    void onResult(int code, String result);

    void onDestroy();

    void onSinglePayResult(int resultCode, SodaOrder order);
}
