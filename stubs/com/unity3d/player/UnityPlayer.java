/*
 * Delivers nothing to any game object, unlike Unity; calls are only recorded.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine, which is not rebuilt here. UnitySendMessage prints each call and
 * keeps it, as {gameObject, method, message}, in messages for the example and the tests to read.
 */
public class UnityPlayer {

    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
