/*
 * SodaPlatform.exitSDK calls onGameExit at once, with no dialog first.
 */
package com.ixmevia.sdk.platform;

public interface SodaExitListener {

    void onGameExit();
}
