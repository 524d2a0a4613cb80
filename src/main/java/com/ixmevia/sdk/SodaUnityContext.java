/*
 * Connects a Unity game to the native SDK layer on Android. The activity passes lifecycle,
 * activity-result, intent, configuration and permission events to SodaSDK and PluginsUtils, and
 * reports several of them to EventReporter. In onCreate it loads config, starts the plugins and
 * registers a listener with SodaPlatform. That listener turns platform results into
 * UnitySendMessage calls on one callback object, with auth results sent as JSON. The pay, auth and
 * submitExtraData entry points take JSON strings and parse them field by field into parameter
 * objects before passing them on. Missing permissions are requested after a delay, and a denial
 * shows a dialog whose buttons end the process.
 */
package com.ixmevia.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvorix.AppContext;
import com.elvorix.br.EventReporter;
import com.elvorix.common.JamUnityActivity;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.permission.PermissionFail;
import com.ixmevia.sdk.permission.PermissionGen;
import com.ixmevia.sdk.permission.PermissionSuccess;
import com.ixmevia.sdk.permission.utils.OSUtils;
import com.ixmevia.sdk.permission.utils.PermissionUtils;
import com.ixmevia.sdk.platform.SodaExitListener;
import com.ixmevia.sdk.platform.SodaInitListener;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.AppUtils;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its public methods that take strings are the entry points for the game side, and its CALLBACK_
 * constants name the replies it sends back.
 */
public class SodaUnityContext extends JamUnityActivity {


    /**
     * Every message sent by sendCallback goes to the Unity GameObject with this name. The
     * CALLBACK_ constants below are method names on that object.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(sodasdk_callback)";
    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    public static final String CALLBACK_CAPTURE_IMG = "OnCaptureImg";
    public static final String CALLBACK_SDK_LOGIN = "OnSDKLoginSuc";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_LOGOUT = "OnLogout";
    public static final String CALLBACK_AUTH = "OnAuthSuc";

    private static final int CODE_SODA_PERMISSION = 1000024;

    /**
     * It starts true. checkAndRequestPermission clears it when permissions are missing, and
     * permissionReqSuccess sets it back.
     */
    private boolean isPermissioned = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the activity is set up before initSDK touches its window
        // and intent.
        super.onCreate(savedInstanceState);
        this.initSDK();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK and the plugins see the result before the superclass does. The other lifecycle
        // overrides below use the same order: SDK, then plugins, then the report, then super.
        SodaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginsUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // SDK and plugin teardown happens before super.onDestroy releases the activity.
        SodaSDK.getInstance().onDestroy();
        PluginsUtils.getInstance().onDestroy();
        EventReporter.report(1507, "App_onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        SodaSDK.getInstance().onResume();
        PluginsUtils.getInstance().onResume();
        EventReporter.report(1506, "App_onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        SodaSDK.getInstance().onPause();
        PluginsUtils.getInstance().onPause();
        EventReporter.report(1505, "App_onPause");
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SodaSDK.getInstance().onConfigurationChanged(newConfig);
        PluginsUtils.getInstance().onActivityConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // A back press goes only to the plugins, not to SodaSDK.
        PluginsUtils.getInstance().onActivityBackPressed();
        EventReporter.report(1509, "App_onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        SodaSDK.getInstance().onStart();
        PluginsUtils.getInstance().onStart();
        EventReporter.report(1503, "App_onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        SodaSDK.getInstance().onStop();
        PluginsUtils.getInstance().onStop();
        EventReporter.report(1504, "App_onStop");
        super.onStop();
    }

    @Override
    public void onRestart() {
        SodaSDK.getInstance().onRestart();
        PluginsUtils.getInstance().onRestart();
        EventReporter.report(1510, "App_onRestart");
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SodaSDK.getInstance().onNewIntent(intent);
        PluginsUtils.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so this override never reports a key
        // as handled. For the back key it also sends OnBackPress to the game through exit.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            EventReporter.report(1508, "App_onKeyDown_" + keyCode);
            this.exit();
        }
        return false;
    }

    private void initSDK() {
        // Only the first launch intent is kept. If the activity is created again, the stored
        // intent stays the original one.
        if (AppContext.launchIntent == null) {
            AppContext.launchIntent = getIntent();
        }

        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        EventReporter.report(1500, "unity app oncreate");
        // AppUtils gets this activity before loadConfig reads streaming assets through it, and the
        // plugins are initialized only after config is loaded.
        AppUtils.init(this);
        loadConfig();
        PluginsUtils.getInstance().initialize(this);
        EventReporter.report(1501, "sdk plugins init success");
        PluginsUtils.getInstance().onCreate();
        EventReporter.report(1502, "sdk plugins onCreate");

        // The listener maps platform results to game callbacks or toasts. Codes and callbacks it
        // does not handle only produce a log line or nothing.
        SodaPlatform.getInstance().init(this, new SodaInitListener() {
            @Override
            public void onProductQueryResult(List<ProductQueryResult> result) {

            }

            @Override
            public void onInitResult(int resultCode, String msg) {
                Log.d("SodaSDK", "init result.code:" + resultCode + ";msg:" + msg);
                switch (resultCode) {
                    // Code 1 sends OnInitSuc with the app key as payload, code 2 shows a toast,
                    // and any other code is ignored.
                    case 1:
                        EventReporter.report(1601, "sdk init suc");
                        sendCallback(CALLBACK_INIT, SodaSDK.getInstance().getAppKey());
                        break;
                    case 2:
                        EventReporter.report(1602, "sdk init fail");
                        tip("初始化失败");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void OnLoginResult(SServer data) {
                // The game receives whatever SServer.toString produces as the login payload.
                sendLoginResult(data);
            }

            @Override
            public void onSDKLoginResult(String result) {
                EventReporter.report(1603, "sdk login suc");
                sendCallback(CALLBACK_SDK_LOGIN, result);
            }

            @Override
            public void onLogout() {
                // The null message reaches the game as an empty string, because sendCallback
                // substitutes it.
                sendCallback(CALLBACK_LOGOUT, null);
            }

            @Override
            public void onSwitchAccount(SToken sToken) {
                // A null token is treated as a failed switch and only shows a toast. Otherwise the
                // token goes out with isSwitchAccount set to true.
                if (sToken == null) {
                    tip("切换帐号失败，请重试");
                } else {
                    sendAuthResult(sToken, true);
                }
            }

            @Override
            public void onPayResult(int resultCode, String msg) {
                Log.d("SodaSDK", "pay result. code:" + resultCode + ";msg:" + msg);
            }

            @Override
            public void onAuthResult(int resultCode, SToken authResult) {
                // Code 58 forwards the token with isSwitchAccount false, code 5 reports a failure
                // and shows a toast, and every other code is dropped.
                switch (resultCode) {
                    case 58:
                        sendAuthResult(authResult, false);
                        break;
                    case 5:
                        EventReporter.report(1604, "sdk login fail");
                        tip("登录失败");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onResult(int code, String result) {
                // Any code other than 55 is ignored.
                switch (code) {
                    // captured image
                    case 55:
                        sendCallback(CALLBACK_CAPTURE_IMG, result);
                        break;
                }
            }

            @Override
            public void onDestroy() {
                Log.d("SodaSDK", "game exit callback called.");
            }

            @Override
            public void onSinglePayResult(int resultCode, SodaOrder order) {
                Log.d("SodaSDK", "single pay callback. code:" + resultCode);
            }
        });
        EventReporter.report(1600, "start sdk init");

        // The request only runs on Marshmallow or later, or when OSUtils.isMIUI returns true, and
        // only when SodaUser supplies a non-null, non-empty permission array.
        String[] permissionArray = SodaUser.getInstance().getPermissionArray();

        if (PermissionUtils.isOverMarshmallow() || OSUtils.isMIUI()) {
            if (null != permissionArray && permissionArray.length > 0) {
                Log.d("SodaSDK", "begin to request permissions");
                checkAndRequestPermission();
            }
        }
    }

    private void checkAndRequestPermission() {
        final String[] permissions = SodaUser.getInstance().getPermissionArray();
        // The array is read again from SodaUser rather than passed in. When nothing is missing,
        // the flag stays true and no request is made.
        if (PermissionGen.isNeedPermissions(SodaSDK.getInstance().getContext(), permissions)) {
            isPermissioned = false;
            // The request is posted to the main looper after 1500 ms and is built on SodaSDK's
            // context, not directly on this activity.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("SodaSDK", "sodasdk need to request permissions.");
                    PermissionGen.with(SodaSDK.getInstance().getContext())
                            .addRequestCode(CODE_SODA_PERMISSION).permissions(permissions)
                            .request();
                }
            }, 1500);
        } else {
            Log.d("SodaSDK", "soda sdk does not need to request permissions.");
        }
    }

    @PermissionFail(requestCode = CODE_SODA_PERMISSION)
    @SuppressLint("InlinedApi")
    public void permissionReqFailed() {
        Log.e("SodaSDK", "sodasdk permissions request failed.");
        // A failed request always ends in the dialog, whose buttons both terminate the process.
        this.showPermissionDialog(SodaSDK.getInstance().getContext());
    }

    @PermissionSuccess(requestCode = CODE_SODA_PERMISSION)
    public void permissionReqSuccess() {
        Log.d("SodaSDK", "permission request success. now to init sodasdk.");
        this.isPermissioned = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each layer sees the result in turn. PermissionGen gets this activity last so that
        // results for CODE_SODA_PERMISSION can reach the annotated methods of this class.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        SodaSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Builds the dialog text by appending a localized name for each denied permission among four
     * known ones, with no separator. For example, if phone state and storage are denied, the
     * result is permission_name1 followed directly by permission_name2. Other denied permissions
     * add nothing, so the result can be an empty string.
     */
    private String parseDeniedPermissionNames() {
        String[] permissions = SodaUser.getInstance().getPermissionArray();
        List<String> deniedPermissions = PermissionUtils.findDeniedPermissions(SodaSDK.getInstance().getContext(), permissions);
        StringBuilder sb = new StringBuilder();
        for (String item : deniedPermissions) {
            if (Manifest.permission.READ_PHONE_STATE.equals(item)) {
                sb.append(SodaSDK.getInstance().getLocalization("permission_name1"));
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(item)) {
                sb.append(SodaSDK.getInstance().getLocalization("permission_name2"));
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(item)) {
                sb.append(SodaSDK.getInstance().getLocalization("permission_name3"));
            } else if (Manifest.permission.READ_SMS.equals(item)) {
                sb.append(SodaSDK.getInstance().getLocalization("permission_name4"));
            }
        }
        return sb.toString();
    }

    private void showPermissionDialog(Activity activity) {
        try {
            String title = SodaSDK.getInstance().getLocalization("permission_title");
            String tip1 = SodaSDK.getInstance().getLocalization("permission_tip1");
            String deniedPermissionNames = parseDeniedPermissionNames();
            // tip1 serves as a format string, and the joined denied names are inserted into its
            // placeholder.
            String msg = String.format(tip1, deniedPermissionNames);
            String tip2 = SodaSDK.getInstance().getLocalization("permission_tip2");
            String tip3 = SodaSDK.getInstance().getLocalization("permission_tip3");
            // 无权限提示框
            AlertDialog.Builder builder = new AlertDialog.Builder(SodaSDK.getInstance().getContext());
            builder.setTitle(title);
            builder.setMessage(msg);
            // Because the dialog is cancelable, dismissing it without a button leaves the app
            // running without the permissions.
            builder.setCancelable(true);
            // The tip3 button finishes the context activity and then ends the whole process with
            // System.exit(0).
            builder.setPositiveButton(tip3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("SodaSDK", "user cancel to open permission. so app kill self.");
                    // 结束游戏
                    SodaSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            // The tip2 button starts this package's application-details settings screen first,
            // then finishes and exits, so the settings screen is launched before the process dies.
            builder.setNeutralButton(tip2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + SodaSDK.getInstance().getContext().getPackageName());
                    intent.setData(uri);
                    SodaSDK.getInstance().getContext().startActivity(intent);
                    SodaSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCallback(String callbackName, String msg) {
        // A null message is replaced with an empty string before it goes to Unity.
        UnityPlayer.UnitySendMessage(SodaUnityContext.CALLBACK_GAMEOBJECT_NAME, callbackName, msg != null ? msg : "");
    }

    public void sendPayResult(int ret) {
    }

    public void sendLoginResult(SServer data) {
        sendCallback(SodaUnityContext.CALLBACK_LOGIN, data.toString());
    }

    public void sendAuthResult(SToken sToken, boolean isSwitch) {
        // isSuc and isSwitchAccount are always written, but the user fields are added only when
        // the token reports success. For example, a failed switch sends
        // {"isSuc":false,"isSwitchAccount":true}. If a put fails partway, the fields written so
        // far are still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("isSuc", sToken.isSuc());
            json.put("isSwitchAccount", isSwitch);
            if (sToken.isSuc()) {
                json.put("userID", sToken.getUserID());
                json.put("sdkUserID", sToken.getSdkUserID());
                json.put("username", sToken.getUsername());
                json.put("sdkUsername", sToken.getSdkUsername());
                json.put("token", sToken.getToken());
                json.put("code", sToken.getCode());
                json.put("channelId", sToken.getChannelId());
                json.put("connectId", sToken.getConnectId());
                json.put("ext", sToken.getExtension());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendCallback(CALLBACK_AUTH, json.toString());
    }


    public void auth(String gameData) {
        // The game string is turned into a SodaExtraData, which may be partly filled if keys are
        // missing.
        SodaExtraData extraData = this.parseSodaData(gameData);
        SodaSDK.getInstance().auth(this, extraData);
    }

    public void login(String gameData) {
        EventReporter.report(1602, "start sdk login");
        SodaSDK.getInstance().login(gameData);
    }

    /**
     * The same JSON string is parsed twice: once for the order fields and once for the token
     * fields that pay also needs.
     */
    public void pay(String payParamsStr) {
        PayParams pp = this.parsePayParams(payParamsStr);
        SToken token = this.parseTokenParams(payParamsStr);
        SodaPlatform.getInstance().pay(this, pp, token);
    }

    public void exit() {
        // This does not exit by itself. It only sends OnBackPress with an empty message to the
        // game.
        sendCallback("OnBackPress", "");
    }

    public void logout() {
        SodaPlatform.getInstance().logout();
    }

    public void gameExit() {
        // When the platform calls onGameExit, the SDK's exit alert is shown with a null argument.
        SodaPlatform.getInstance().exitSDK(new SodaExitListener() {
            @Override
            public void onGameExit() {
                SodaSDK.getInstance().OnGameExitAlert(null);
            }
        });
    }


    public void showAccountCenter() {
        SodaPlatform.getInstance().showAccountCenter();
    }

    public void submitExtraData(String gameData) {
        UserExtraData extraData = this.parseGameData(gameData);
        Log.d("SodaSDK", "submitExtraData. data from u3d:" + gameData);
        SodaPlatform.getInstance().submitExtraData(extraData);
    }

    /**
     * getChannelID and getCurrChannel return the same SodaSDK value.
     */
    public int getChannelID() {
        return SodaSDK.getInstance().getCurrChannel();
    }

    public String getChannelName() {
        return SodaSDK.getInstance().getCurrChannelName();
    }

    public int getCurrChannel() {
        return SodaSDK.getInstance().getCurrChannel();
    }

    public void nativeLog(String log) {
        Log.d("SODA_LOG_UNITY", log);
    }

    public boolean isSDKShowSplash() {
        return SodaSDK.getInstance().isSDKShowSplash();
    }

    /**
     * The support checks query SodaUser by method-name strings: "showAccountCenter", "logout" and
     * "exit".
     */
    public boolean isSupportAccountCenter() {
        return SodaUser.getInstance().isSupport("showAccountCenter");
    }

    public boolean isSupportLogout() {
        return SodaUser.getInstance().isSupport("logout");
    }

    public boolean isSupportExit() {
        return SodaUser.getInstance().isSupport("exit");
    }

    public String getOrderExt() {
        Log.d("SodaSDK", "get order ext");
        return SodaPlatform.getInstance().getOrderExt();
    }


    private void tip(final String msg) {
        // The toast is posted through SodaSDK.runOnMainThread instead of being shown directly, and
        // it uses this activity as its context.
        SodaSDK.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(SodaUnityContext.this, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }


    /**
     * getString throws on the first missing key, and the catch returns the token filled only up to
     * that point. For example, if "token" is absent, the user ID, SDK user ID and SDK username are
     * set, but the token, extension, channel and connect IDs are not. Invalid JSON returns an
     * empty SToken.
     */
    private SToken parseTokenParams(String payParamsStr) {
        SToken token = new SToken();
        try {
            JSONObject json = new JSONObject(payParamsStr);
            token.setUserID(json.getString("accountId"));
            token.setSdkUserID(json.getString("thirdId"));
            token.setSdkUsername(json.getString("thirdName"));
            token.setToken(json.getString("token"));
            token.setExtension(json.getString("ext"));
            token.setChannelId(json.getString("channelId"));
            token.setConnectId(json.getString("connectId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * This method reads the key "serverID", while parsePayParams reads "serverId", so the casing
     * the game sends must match each method. A missing key stops parsing at that field.
     */
    private SodaExtraData parseSodaData(String gameData) {
        Log.d("SodaSDK", "parse soda data:" + gameData);
        SodaExtraData data = new SodaExtraData();
        try {
            JSONObject json = new JSONObject(gameData);
            data.setServerIP(json.getString("serverIP"));
            data.setGroupId(json.getString("groupId"));
            data.setChannel(json.getString("channel"));
            data.setGameId(json.getString("gameId"));
            data.setServerId(json.getString("serverID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * dataType, serverID and moneyNum are read as ints, and roleLevel as a string (parsePayParams
     * reads roleLevel as an int). Fields after the first missing key stay unset.
     */
    private UserExtraData parseGameData(String gameData) {
        UserExtraData data = new UserExtraData();
        try {
            JSONObject json = new JSONObject(gameData);
            data.setDataType(json.getInt("dataType"));
            data.setRoleID(json.getString("roleID"));
            data.setRoleName(json.getString("roleName"));
            data.setRoleLevel(json.getString("roleLevel"));
            data.setServerID(json.getInt("serverID"));
            data.setServerName(json.getString("serverName"));
            data.setMoneyNum(json.getInt("moneyNum"));
            String roleCreateTimeStr = json.getString("roleCreateTime");
            // roleCreateTime is trimmed, and a blank value leaves the field unset. A non-numeric
            // value such as "abc" throws NumberFormatException, which is caught, so vip is never
            // set.
            if (!TextUtils.isEmpty(roleCreateTimeStr.trim())) {
                data.setRoleCreateTime(Long.valueOf(roleCreateTimeStr.trim()));
            }
            // vip is the only field with a default, so a missing vip becomes "0" instead of
            // aborting the parse.
            data.setVip(json.optString("vip", "0"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * price, buyNum, coinNum and roleLevel are read as ints. Any exception, including a missing
     * key, returns the object filled only up to that field.
     */
    private PayParams parsePayParams(String payParamsStr) {
        PayParams payParams = new PayParams();
        try {
            JSONObject json = new JSONObject(payParamsStr);
            payParams.setProductId(json.getString("productId"));
            payParams.setServerId(json.getString("serverId"));
            payParams.setRoleId(json.getString("roleId"));
            payParams.setRoleName(json.getString("roleName"));
            payParams.setProductName(json.getString("productName"));
            payParams.setProductDesc(json.getString("productDesc"));
            payParams.setPrice(json.getInt("price"));
            payParams.setBuyNum(json.getInt("buyNum"));
            payParams.setCoinNum(json.getInt("coinNum"));
            payParams.setServerName(json.getString("serverName"));
            payParams.setRoleLevel(json.getInt("roleLevel"));
            payParams.setPayNotifyUrl(json.getString("payNotifyUrl"));
            payParams.setVip(json.getString("vip"));
            payParams.setOrderID(json.getString("orderId"));
            payParams.setExtension(json.getString("extension"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payParams;
    }

    void loadConfig() {
        try {
            // platform.json is read only when AppContext.platformConfig is still null, so a config
            // that is already loaded is reused.
            if (AppContext.platformConfig == null) {
                byte[] jsonBytes = AppUtils.loadFromStreamingAssets("platform.json");
                // The asset bytes are decoded as UTF-8 before JSON parsing.
                AppContext.platformConfig = new JSONObject(new String(jsonBytes, Charset.forName("UTF-8")));
            }
            if (AppContext.platformConfig.has("bdm")) {
                // find() takes the first run of scheme, host and the slash that ends the host
                // anywhere in bdm, trying http before https. A bdm value without a slash after the
                // host matches neither pattern and leaves the SDK URL unset.
                Pattern p = Pattern.compile("http://[^/]+/");
                Matcher m = p.matcher(AppContext.platformConfig.getString("bdm"));
                if (m.find()) {
                    SodaSDK.getInstance().setSodaUrl(m.group());
                    Log.d("SodaSDK", "get soda bdm:" + m.group());
                } else {
                    p = Pattern.compile("https://[^/]+/");
                    m = p.matcher(AppContext.platformConfig.getString("bdm"));
                    if (m.find()) {
                        SodaSDK.getInstance().setSodaUrl(m.group());
                    }
                }
            }

            // package.json uses the same null-check caching. Both reads share one try, so a
            // JSONException from platform.json also skips loading package.json.
            if (AppContext.packageConfig == null) {
                byte[] jsonBytes = AppUtils.loadFromStreamingAssets("package.json");
                AppContext.packageConfig = new JSONObject(new String(jsonBytes, Charset.forName("UTF-8")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logE("Can not load config form assets:" + e.toString());
        }
    }

}
