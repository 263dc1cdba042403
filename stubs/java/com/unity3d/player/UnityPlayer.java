// Stand-in for the Unity engine's UnityPlayer: the host engine is not rebuilt; each message
// sent to the game is printed as one line.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + "." + method + ": " + message);
    }
}
