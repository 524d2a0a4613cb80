/*
 * Singleton facade whose methods delegate to SodaSDK: pay, submitExtraData and the account page
 * use its base URL and user token, logout clears its state, and answers return through the
 * listener given to init. So init, and a SodaSDK URL set before it, must come first, and pay needs
 * a token from auth.
 */
package com.ixmevia.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elvorix.download.HttpCallback;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.verify.SToken;

import org.json.JSONObject;

/**
 * The game's entry to the SDK: init, billing, logout, exit, the account page and role data.
 */
public class SodaPlatform {

    private static final SodaPlatform instance = new SodaPlatform();

    private SodaPlatform() {
    }

    public static SodaPlatform getInstance() {
        return instance;
    }

    public void init(Activity activity, SodaInitListener listener) {
        // Delegates, so the listener's onInitResult is called before this returns.
        SodaSDK.getInstance().init(activity, listener);
    }

    /**
     * Sends the order with the token to billing; the answer's code and msg reach onPayResult,
     * -1 and the error when the request fails.
     */
    public void pay(Activity activity, PayParams params, SToken token) {
        // Every order field and four token fields go in one form; a null token fails at once,
        // since its getters are called while the form is built.
        SodaSDK.getInstance().post("pay", new HttpCallback() {
            @Override
            public void onResult(int code, String body, String error) {
                JSONObject answer = SodaSDK.answerOf(code, body, error);
                // A failed request or an answer without a code reads as -1; msg then holds the
                // error, or is empty.
                SodaSDK.getInstance().getListener().onPayResult(answer.optInt("code", -1), answer.optString("msg"));
            }
        }, "orderID", params.getOrderID(), "productId", params.getProductId(),
                "productName", params.getProductName(), "productDesc", params.getProductDesc(),
                "price", String.valueOf(params.getPrice()), "buyNum", String.valueOf(params.getBuyNum()),
                "coinNum", String.valueOf(params.getCoinNum()), "serverId", params.getServerId(),
                "serverName", params.getServerName(), "roleId", params.getRoleId(),
                "roleName", params.getRoleName(), "roleLevel", String.valueOf(params.getRoleLevel()),
                "vip", params.getVip(), "payNotifyUrl", params.getPayNotifyUrl(),
                "extension", params.getExtension(), "userID", token.getUserID(), "token", token.getToken(),
                "sdkUserID", token.getSdkUserID(), "ext", token.getExtension());
    }

    public void logout() {
        // State is cleared before onLogout, so the listener already sees an empty user token.
        SodaSDK.getInstance().logout();
        SodaSDK.getInstance().getListener().onLogout();
    }

    public void exitSDK(SodaExitListener listener) {
        // Calls the listener straight away; no alert is shown and nothing is cleared.
        listener.onGameExit();
    }

    public void showAccountCenter() {
        SodaSDK sdk = SodaSDK.getInstance();
        // E.g. a base ending in a slash and token a b give account?token=a%20b after the base;
        // before login the token is empty.
        Uri page = Uri.parse(sdk.getSodaUrl() + "account?token=" + Uri.encode(sdk.getUserToken()));
        // Opened in another activity through ACTION_VIEW, started from the activity stored at
        // init.
        sdk.getContext().startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    public void submitExtraData(UserExtraData data) {
        SodaSDK.getInstance().post("user/role", new HttpCallback() {
            @Override
            public void onResult(int code, String body, String error) {
                // The answer is only logged, the body when present, else the error; nothing
                // reaches the listener.
                Log.d("SodaSDK", "submit extra data. code:" + code + ";answer:" + (body != null ? body : error));
            }
        }, "token", SodaSDK.getInstance().getUserToken(), "dataType", String.valueOf(data.getDataType()),
                "roleID", data.getRoleID(), "roleName", data.getRoleName(), "roleLevel", data.getRoleLevel(),
                "serverID", String.valueOf(data.getServerID()), "serverName", data.getServerName(),
                "moneyNum", String.valueOf(data.getMoneyNum()),
                "roleCreateTime", String.valueOf(data.getRoleCreateTime()), "vip", data.getVip());
    }

    /**
     * The auth token's extension, "" before auth.
     */
    public String getOrderExt() {
        SToken token = SodaSDK.getInstance().getAuthToken();
        // Cleared by logout, so it returns empty after logout as well as before auth.
        return token == null ? "" : token.getExtension();
    }
}
