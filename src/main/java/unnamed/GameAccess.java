/*
 * Returns the LayoutConstants of the state that TileManager.currentState() reports.
 */
package unnamed;

public final class GameAccess {
    public static LayoutConstants getLayout() {
        return TileManager.currentState();
    }
}
