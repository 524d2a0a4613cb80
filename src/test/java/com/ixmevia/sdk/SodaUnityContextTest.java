package com.ixmevia.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The activity as Android and Unity drive it, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SodaUnityContextTest {

    private static final String APP_KEY = "7f3c2a91d5e04b68";

    private SodaBackend backend;
    private ActivityController<SodaUnityContext> controller;
    private SodaUnityContext activity;

    @Before
    public void startBackend() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UnityPlayer.messages.clear();
        backend = new SodaBackend(APP_KEY);
        AppContext.platformConfig = new JSONObject().put("bdm", backend.getUrl() + "api/v1");
        AppContext.packageConfig = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void launch() {
        controller = Robolectric.buildActivity(SodaUnityContext.class).setup();
        activity = controller.get();
    }

    /** The last message Unity got for that callback, or null. */
    private static String sent(String callback) {
        String message = null;
        for (String[] call : UnityPlayer.messages) {
            if (call[0].equals(SodaUnityContext.CALLBACK_GAMEOBJECT_NAME) && call[1].equals(callback)) {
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
}
