package unnamed;

import ca.lanredex.flight.tetris.FlAndroidApp;

import java.util.Vector;

/**
 * Holds app-wide objects. current() returns the instance stored on FlAndroidApp.
 */
public final class AppContext {

    public static AppContext current() {
        return FlAndroidApp.context;
    }
    
    public int screenIndex;
    public Vector listeners;
    public Brightness sceneManager;
    public Screen storage;
    public GameEngine input;
    public KeyEventQueue renderer;
    public Stopwatch audio;
    public SlotTracker dataStore;
    public Widget engine;
    public VibrationManager timer;
    
    public AppContext() {
        listeners = QueueUtil.create();
    }
}
