/*
 * Base for engine objects: empty event and per-frame hooks for subclasses to override, and
 * register and unregister, which add the object to or remove it from the engine timeline that
 * calls update.
 */
package unnamed;

public class Component {

    public static Component of(Object o) {
        return (Component) o;
    }

    /**
     * Hooks are empty, so subclasses override only the events they handle.
     */
    public void onStateChange(int state, boolean isValid, Sprite source) {
    }

    public void onEvent(int eventId, int value) {
    }

    /**
     * Per-frame hook: the engine timeline calls it on its children.
     */
    public void update(int time, int delta) {
    }

    /**
     * Pair with unregister to leave the engine timeline.
     */
    public final void register() {
        GameEngine.getTimeline().addChild(this);
    }

    public final void unregister() {
        GameEngine.getTimeline().removeChild(this);
    }

}
