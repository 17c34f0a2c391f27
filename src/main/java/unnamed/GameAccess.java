package unnamed;

public final class GameAccess {
    /**
     * Reads TileManager's current state on every call; nothing is cached.
     */
    public static LayoutConstants getGame() {
        LayoutConstants layoutConstants = TileManager.currentState();
        return layoutConstants;
    }
}
