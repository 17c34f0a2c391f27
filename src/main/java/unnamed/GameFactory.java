package unnamed;

public final class GameFactory {

    /**
     * Each call builds a new GameScreen3; nothing is cached here.
     */
    public static GameEngine createGame() {
        return new GameScreen3();
    }
}
