/*
 * Singleton that owns the game's activity and listener, joins the configured base URL to paths for
 * every back-end request and keeps what login and auth return. setSodaUrl must run before init,
 * since init checks the URL, and init must run before any call that uses the activity or the
 * listener. The login answer's token then feeds auth, submitExtraData and the account page, and
 * the token that auth builds feeds getOrderExt. All answers reach the game through the one
 * listener, from the HttpCallback given with each request.
 */
package com.ixmevia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvorix.AppContext;
import com.elvorix.download.HttpCallback;
import com.elvorix.download.HttpPostTask;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.platform.SodaInitListener;
import com.ixmevia.sdk.verify.SToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK: holds the game's activity and init listener, posts to the back end at the SDK URL,
 * and keeps the login answer and the auth token.
 */
public final class SodaSDK {

    private static final String TAG = "SodaSDK";
    /**
     * Created eagerly with the class, so every getInstance caller shares one state.
     */
    private static final SodaSDK instance = new SodaSDK();

    /**
     * Null until init; getLocalization, the exit alert and the account page all dereference it.
     */
    private Activity context;
    private SodaInitListener listener;
    /**
     * Joined to paths with no separator, so it must end where a path can follow, e.g. with a
     * slash.
     */
    private String sodaUrl;
    /**
     * Whole answer of a successful login; only its token is read.
     */
    private JSONObject loginResult;
    private SToken authToken;

    private SodaSDK() {
    }

    public static SodaSDK getInstance() {
        return instance;
    }

    /**
     * Code 1 when package.json has an app key and the SDK URL is set, else code 2 with the reason.
     */
    public void init(Activity activity, SodaInitListener listener) {
        this.context = activity;
        this.listener = listener;
        // The app key is checked first, so with both missing the message names only the app key;
        // the listener is called before init returns.
        if (TextUtils.isEmpty(getAppKey())) {
            listener.onInitResult(2, "no appKey in package.json");
        } else if (sodaUrl == null) {
            listener.onInitResult(2, "no sdk url in platform.json");
        } else {
            listener.onInitResult(1, "init success");
        }
    }

    public Activity getContext() {
        return context;
    }

    public SodaInitListener getListener() {
        return listener;
    }

    public String getSodaUrl() {
        return sodaUrl;
    }

    public void setSodaUrl(String sodaUrl) {
        this.sodaUrl = sodaUrl;
    }

    private JSONObject config() {
        // A missing config reads as an empty object, so the getters give "", 0 or false instead of
        // failing.
        return AppContext.packageConfig != null ? AppContext.packageConfig : new JSONObject();
    }

    public String getAppKey() {
        return config().optString("appKey");
    }

    public int getCurrChannel() {
        return config().optInt("channel");
    }

    public String getCurrChannelName() {
        return config().optString("channelName");
    }

    public boolean isSDKShowSplash() {
        return config().optBoolean("showSplash");
    }

    /**
     * The string resource of that name, or the name itself when there is none.
     */
    public String getLocalization(String name) {
        // getIdentifier returns 0 when no string of that name exists.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    public void runOnMainThread(Runnable runnable) {
        // Always posts, so the runnable runs later even when called on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The login token that the back end issued, "" before login.
     */
    public String getUserToken() {
        return loginResult == null ? "" : loginResult.optString("token");
    }

    public SToken getAuthToken() {
        return authToken;
    }

    /**
     * Forgets the login and the auth token.
     */
    public void logout() {
        loginResult = null;
        authToken = null;
    }

    /**
     * Posts the app key, the channel and the given keys and values as a form to the back end.
     */
    public void post(String path, HttpCallback callback, String... fields) {
        // Four slots hold appKey and channel ahead of the caller's pairs; e.g. fields (gameData,
        // g) with channel 3 become appKey=..., channel=3, gameData=g in that order.
        String[] body = new String[fields.length + 4];
        body[0] = "appKey";
        body[1] = getAppKey();
        body[2] = "channel";
        // A missing channel in package.json is sent as 0.
        body[3] = String.valueOf(getCurrChannel());
        System.arraycopy(fields, 0, body, 4, fields.length);
        new HttpPostTask(sodaUrl + path, callback, body).execute();
    }

    /**
     * The back end's JSON answer; a failed request or an answer that is not JSON gives an object
     * with no code and the error as msg.
     */
    public static JSONObject answerOf(int code, String body, String error) {
        JSONObject answer = new JSONObject();
        try {
            // Only code 0 parses the body; a body that isn't JSON is logged and gives an empty
            // object.
            if (code == 0) {
                return new JSONObject(body);
            }
            // No code is put, so callers reading optInt("code", -1) see -1 for every failed
            // request.
            answer.put("msg", error);
        } catch (JSONException e) {
            Log.e(TAG, "bad answer:" + body);
        }
        return answer;
    }

    public void login(String gameData) {
        post("user/login", new HttpCallback() {
            @Override
            public void onResult(int code, String body, String error) {
                JSONObject answer = answerOf(code, body, error);
                // Only code 0 counts; the raw body, not the parsed object, goes to
                // onSDKLoginResult.
                if (answer.optInt("code", -1) == 0) {
                    loginResult = answer;
                    listener.onSDKLoginResult(body);
                } else {
                    Log.e(TAG, "login failed:" + answer.optString("msg"));
                    // A failed login is reported through onAuthResult with code 5 and no token.
                    listener.onAuthResult(5, null);
                }
            }
        }, "gameData", gameData);
    }

    /**
     * Verifies the logged-in user for a game server; the token is successful when the back end
     * answers code 0.
     */
    public void auth(Activity activity, SodaExtraData data) {
        post("user/auth", new HttpCallback() {
            @Override
            public void onResult(int code, String body, String error) {
                JSONObject answer = answerOf(code, body, error);
                // The token is built and stored even when the answer is a failure, replacing any
                // earlier one; suc is then false.
                SToken token = new SToken();
                token.setCode(answer.optInt("code", -1));
                token.setSuc(token.getCode() == 0);
                token.setUserID(answer.optString("userID"));
                token.setSdkUserID(answer.optString("sdkUserID"));
                token.setUsername(answer.optString("username"));
                token.setSdkUsername(answer.optString("sdkUsername"));
                token.setToken(answer.optString("token"));
                token.setChannelId(answer.optString("channelId"));
                token.setConnectId(answer.optString("connectId"));
                token.setExtension(answer.optString("ext"));
                authToken = token;
                // Code 58 is sent for success and failure alike, so the game must read the token's
                // suc.
                listener.onAuthResult(58, token);
            }
        }, "token", getUserToken(), "serverIP", data.getServerIP(), "groupId", data.getGroupId(),
                "gameChannel", data.getChannel(), "gameId", data.getGameId(), "serverId", data.getServerId());
    }

    /**
     * The exit alert; its message is msg, or exit_tip when msg is null. Exit finishes the
     * activity and ends the process.
     */
    public void OnGameExitAlert(String msg) {
        // Uses the activity from init; all four texts come from getLocalization, so a missing
        // resource shows its name.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getLocalization("exit_title"));
        builder.setMessage(msg != null ? msg : getLocalization("exit_tip"));
        builder.setPositiveButton(getLocalization("exit_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.finish();
                // Ends the process right after finish is requested.
                System.exit(0);
            }
        });
        builder.setNegativeButton(getLocalization("exit_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void onDestroy() {
        // Forwards to the listener, so it needs init first.
        listener.onDestroy();
    }

    // The SDK has no work of its own in the activity's other events.

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
