package com.elvorix.common;

import android.app.Activity;

/**
 * Stand-in for the Unity player activity that the game extends. Unity's own player is the host
 * and is not rebuilt here: this is a plain Activity.
 */
public class JamUnityActivity extends Activity {
}
