/*
 * Starts a game by sending a StartGame message to the Unity object named _EW_GE_, with the ids and
 * optional scene joined by '#'.
 */
package app.unity;

import com.unity3d.player.UnityPlayer;

public final class GameStarter {

    public static void startGame(long gameId, long agentId) {
        UnityPlayer.UnitySendMessage("_EW_GE_", "StartGame", gameId + "#" + agentId);
    }

    public static void startGame(long gameId, long agentId, String scene) {
        // For example, gameId 5, agentId 7 and scene "a" send "5#7#a", while a null scene sends
        // "5#7".
        if (scene == null) {
            startGame(gameId, agentId);
            return;
        }
        UnityPlayer.UnitySendMessage("_EW_GE_", "StartGame", gameId + "#" + agentId + "#" + scene);
    }
}
