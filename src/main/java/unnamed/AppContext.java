/*
 * Holds shared game objects in public fields that other code fills in. current() returns the
 * instance stored in FlAndroidApp.context, and the constructor sets up only loadQueue, leaving
 * every other field null or zero.
 */
package unnamed;

import ca.lanredex.flight.tetris.FlAndroidApp;

import java.util.Vector;

public final class AppContext {

    public static AppContext current() {
        return FlAndroidApp.context;
    }
    
    public int randomSeed;
    public Vector loadQueue;
    public Brightness mixer;
    public Screen accelerometer;
    public GameEngine engine;
    public KeyEventQueue keyEventQueue;
    public Stopwatch stopwatch;
    public SlotTracker touchTracker;
    public Widget pendingWidget;
    public VibrationManager vibrationManager;
    
    public AppContext() {
        loadQueue = QueueUtil.create();
    }
}
