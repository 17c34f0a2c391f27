package unnamed;

/**
 * startedAt is the time of the pause; -1 marks the watch as running.
 */
public final class Stopwatch {

    public int startedAt;
    public int accumulated;

    public Stopwatch() {
        this.startedAt = -1;
        this.accumulated = GameEngine.nowMillis();
    }

    /**
     * Records the pause time only while running, so pausing a paused watch changes nothing.
     */
    private void beginAt(int time) {
        if (isRunning())
            startedAt = time;
    }

    public static Stopwatch getInstance() {
        AppContext context = AppContext.current();
        if (context.stopwatch == null)
            context.stopwatch = new Stopwatch();
        return context.stopwatch;
    }

    private boolean isRunning() {
        return startedAt == -1;
    }

    public final int elapsed() {
        return isRunning() ? GameEngine.nowMillis() - accumulated : startedAt - accumulated;
    }

    public final void resume() {
        if (!isRunning()) {
            // Adds the paused span to accumulated before clearing startedAt, so a second resume
            // adds nothing.
            accumulated += GameEngine.nowMillis() - startedAt;
            startedAt = -1;
        }
    }

    public final void pause() {
        beginAt(GameEngine.nowMillis());
    }

}
