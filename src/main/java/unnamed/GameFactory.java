/*
 * Supplies the game engine, which is always a new App.
 */
package unnamed;

public final class GameFactory {

    public static GameEngine createGame() {
        return new App();
    }
}
