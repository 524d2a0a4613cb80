/*
 * Drives SodaUnityContext through Robolectric as Android and Unity would, with SodaBackend
 * answering its HTTP calls and UnityPlayer recording what goes back to Unity. Each test launches
 * the activity and calls a public method. It then idles the main looper so the back end's answers
 * are delivered, and reads the last Unity message, toasts, dialogs, logs or the back end's stored
 * role. startBackend resets the shared static state (Unity messages, AppContext configs, the
 * SodaSDK singleton's login) so that no test sees another test's user.
 */
package com.ixmevia.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.elvorix.AppContext;
import com.ixmevia.sdk.backend.SodaBackend;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/**
 * The activity as Android and Unity drive it, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SodaUnityContextTest {

    /**
     * The back end accepts only this key, and the init message to Unity is expected to carry it.
     */
    private static final String APP_KEY = "7f8973a91d1619ca";

    private SodaBackend backend;
    private ActivityController<SodaUnityContext> controller;
    private SodaUnityContext activity;

    @Before
    public void startBackend() throws Exception {
        // Background HTTP tasks run at once on the calling thread, but their results still wait
        // for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UnityPlayer.messages.clear();
        backend = new SodaBackend(APP_KEY);
        // Points bdm at this test's back end. A new SodaBackend starts for every test, so user IDs
        // start again at 1.
        AppContext.platformConfig = new JSONObject().put("bdm", backend.getUrl() + "api/v1");
        AppContext.packageConfig = null;
        // The SodaSDK singleton outlives each test, so a login left by an earlier test is cleared
        // here.
        SodaSDK.getInstance().logout();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void launch() {
        // setup() takes the activity through create, start and resume before any test step runs.
        controller = Robolectric.buildActivity(SodaUnityContext.class).setup();
        activity = controller.get();
    }

    /** Runs the posted work, the back end's answers among it. */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches the whole message exactly, not a part of it.
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private String login() throws Exception {
        activity.login("{\"x\":1}");
        idle();
        // Reads the token from the last login message. If login failed, sent gives null and the
        // test fails here.
        return new JSONObject(sent(SodaUnityContext.CALLBACK_SDK_LOGIN)).getString("token");
    }

    /** The last message Unity got for that callback, or null. */
    private static String sent(String callback) {
        String message = null;
        for (String[] call : UnityPlayer.messages) {
            if (call[0].equals(SodaUnityContext.CALLBACK_GAMEOBJECT_NAME) && call[1].equals(callback)) {
                // Later matches overwrite earlier ones, so the most recent message wins.
                message = call[2];
            }
        }
        return message;
    }

    @Test
    public void startSendsInitWithAppKey() {
        launch();
        assertEquals(APP_KEY, sent(SodaUnityContext.CALLBACK_INIT));
    }

    @Test
    public void initFailsWithoutAppKeyOrUsableBdm() throws Exception {
        // A package config with a channel but no appKey makes init fail and show the failure
        // toast.
        AppContext.packageConfig = new JSONObject().put("channel", 1);
        launch();
        idle();
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());

        AppContext.packageConfig = null;
        // Nothing listens on port 1, so the soda URL stays null and no init message reaches Unity.
        AppContext.platformConfig = new JSONObject().put("bdm", "http://127.0.0.1:1");
        SodaSDK.getInstance().setSodaUrl(null);
        ShadowToast.reset();
        launch();
        idle();
        assertNull(SodaSDK.getInstance().getSodaUrl());
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertNull(sent(SodaUnityContext.CALLBACK_INIT));
    }

    @Test
    public void permissionsAskedAfterDelayAndDenialShowsDialog() {
        launch();
        // The permission request comes between 1400 and 1500 ms after launch: there is none at
        // 1400 ms and one after 100 ms more.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // This permission is granted before the request, so it is left out and only
        // READ_PHONE_STATE is asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));

        // A granted answer shows no dialog; only the denied answer below does, and that dialog
        // names the phone permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle());
        assertEquals("游戏需要以下权限才能正常运行：「电话」，请在设置中开启。", shadowOf(dialog).getMessage());
    }

    @Test
    public void lifecycleReportsEventsAndBackKeySendsOnBackPress() {
        launch();
        // Back returns false and only sends OnBackPress with an empty message; the activity keeps
        // running.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("", sent("OnBackPress"));
        assertFalse(activity.isFinishing());

        // Each lifecycle step logs its event under the EventReporter tag, and destroy also logs
        // the SDK's game-exit callback.
        controller.pause().resume().stop().destroy();
        for (String event : new String[]{"1505:App_onPause", "1506:App_onResume", "1504:App_onStop", "1507:App_onDestroy"}) {
            assertTrue(event, logged("EventReporter", event));
        }
        assertTrue(logged("SodaSDK", "game exit callback called."));
    }

    @Test
    public void loginAndAuthSendTheUserToUnity() throws Exception {
        launch();
        String token = login();
        // The auth channel is "1", yet channelId comes back as 1001. The order extension "1|3"
        // joins the first user's ID with serverID 3.
        activity.auth("{\"serverIP\":\"127.0.0.1\",\"groupId\":\"1\",\"channel\":\"1\",\"gameId\":\"7\",\"serverID\":\"3\"}");
        idle();
        JSONObject auth = new JSONObject(sent(SodaUnityContext.CALLBACK_AUTH));
        assertTrue(auth.getBoolean("isSuc"));
        assertFalse(auth.getBoolean("isSwitchAccount"));
        // guest1 because the first login on a new back end creates user 1.
        assertEquals("guest1", auth.getString("username"));
        assertEquals(token, auth.getString("token"));
        assertEquals("1001", auth.getString("channelId"));
        assertEquals("1|3", activity.getOrderExt());
    }

    @Test
    public void loginRefusedShowsToast() throws Exception {
        // The back end answers code 1 for any other key, so login gives only the failure toast.
        AppContext.packageConfig = new JSONObject().put("appKey", "unknown");
        launch();
        activity.login("{}");
        idle();
        assertNull(sent(SodaUnityContext.CALLBACK_SDK_LOGIN));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authWithTokenNeverIssuedIsRefused() {
        launch();
        // No login took place, so the token sent is unknown to the back end (code 2). Auth then
        // reports failure and the order extension stays empty.
        activity.auth("{\"serverIP\":\"127.0.0.1\",\"groupId\":\"1\",\"channel\":\"1\",\"gameId\":\"7\",\"serverID\":\"3\"}");
        idle();
        assertEquals("{\"isSuc\":false,\"isSwitchAccount\":false}", sent(SodaUnityContext.CALLBACK_AUTH));
        assertEquals("", activity.getOrderExt());
    }

    @Test
    public void payLogsBillingAnswer() {
        launch();
        // Input that is not JSON still places an order, with empty order and user IDs, hence the
        // doubled spaces in the logged message.
        activity.pay("not json");
        idle();
        assertTrue(logged("SodaSDK", "pay result. code:1;msg:order  of user  unpaid"));

        activity.pay("{\"productId\":\"gem60\",\"serverId\":\"3\",\"roleId\":\"r1\",\"roleName\":\"hero\","
                + "\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"price\":600,\"buyNum\":1,\"coinNum\":60,"
                + "\"serverName\":\"s3\",\"roleLevel\":12,\"payNotifyUrl\":\"\",\"vip\":\"0\",\"orderId\":\"o-2\","
                + "\"extension\":\"\",\"accountId\":\"a1\",\"token\":\"t\"}");
        idle();
        // The back end here answers every order as unpaid unless setPaid(true) is called, so code
        // 1 is expected.
        assertTrue(logged("SodaSDK", "pay result. code:1;msg:order o-2 of user a1 unpaid"));
    }

    @Test
    public void logoutSendsOnLogoutAndForgetsTheUser() throws Exception {
        launch();
        login();
        // Logout answers synchronously, so no idle is needed before the checks.
        activity.logout();
        assertEquals("", sent(SodaUnityContext.CALLBACK_LOGOUT));
        assertEquals("", SodaSDK.getInstance().getUserToken());
    }

    @Test
    public void gameExitShowsExitDialog() {
        launch();
        activity.gameExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void accountCenterOpensTheUsersPage() throws Exception {
        launch();
        String token = login();
        activity.showAccountCenter();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page opened is the back end's root URL followed by account?token= and the login
        // token.
        assertEquals(backend.getUrl() + "account?token=" + token, intent.getDataString());
    }

    @Test
    public void submitExtraDataReachesBackendPartlyFilled() throws Exception {
        launch();
        login();
        activity.submitExtraData("{\"dataType\":2,\"roleID\":\"r9\",\"roleName\":\"hero\",\"roleLevel\":\"5\","
                + "\"serverID\":\"s1\",\"serverName\":\"north\"}");
        idle();
        // Role data is stored under the first user's ID, 1. Only roleName arrives as given;
        // serverID and serverName come through as "0" and "" instead of s1 and north.
        Map<String, String> role = backend.getRole("1");
        assertEquals("hero", role.get("roleName"));
        assertEquals("0", role.get("serverID"));
        assertEquals("", role.get("serverName"));
    }

    @Test
    public void queriesAnswerFromPackageJson() {
        launch();
        // These values come from package.json, with no call to the back end.
        assertEquals(1001, activity.getChannelID());
        assertEquals(1001, activity.getCurrChannel());
        assertEquals("official", activity.getChannelName());
        assertFalse(activity.isSDKShowSplash());
        assertTrue(activity.isSupportAccountCenter());
        assertTrue(activity.isSupportLogout());
        assertFalse(activity.isSupportExit());
    }
}
