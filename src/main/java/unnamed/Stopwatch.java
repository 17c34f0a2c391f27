package unnamed;

/**
 * pausedAt is the time of the pause; -1 marks the watch as running.
 */
public final class Stopwatch {

    public int pausedAt;
    public int startTime;

    public Stopwatch() {
        this.pausedAt = -1;
        this.startTime = GameEngine.nowMillis();
    }

    /**
     * Records the pause time only while running, so pausing a paused watch changes nothing.
     */
    private void pauseAt(int time) {
        if (isRunning())
            pausedAt = time;
    }

    public static Stopwatch getInstance() {
        AppContext context = AppContext.current();
        if (context.stopwatch == null)
            context.stopwatch = new Stopwatch();
        return context.stopwatch;
    }

    private boolean isRunning() {
        return pausedAt == -1;
    }

    public final int elapsed() {
        return isRunning() ? GameEngine.nowMillis() - startTime : pausedAt - startTime;
    }

    public final void resume() {
        if (!isRunning()) {
            // Adds the paused span to startTime before clearing pausedAt, so a second resume
            // adds nothing.
            startTime += GameEngine.nowMillis() - pausedAt;
            pausedAt = -1;
        }
    }

    public final void pause() {
        pauseAt(GameEngine.nowMillis());
    }

}
