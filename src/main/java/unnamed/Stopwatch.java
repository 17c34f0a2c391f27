package unnamed;

/**
 * startedAt of -1 marks the watch as stopped.
 */
public final class Stopwatch {

    public int startedAt;
    public int accumulated;

    public Stopwatch() {
        this.startedAt = -1;
        this.accumulated = GameEngine.nowMillis();
    }

    /**
     * Records a start time only while stopped, so resuming a running watch changes nothing.
     */
    private void beginAt(int time) {
        if (isStopped())
            startedAt = time;
    }

    public static Stopwatch getInstance() {
        AppContext context = AppContext.current();
        if (context.audio == null)
            context.audio = new Stopwatch();
        return context.audio;
    }

    private boolean isStopped() {
        return startedAt == -1;
    }

    public final int elapsed() {
        return isStopped() ? GameEngine.nowMillis() - accumulated : startedAt - accumulated;
    }

    public final void pause() {
        if (!isStopped()) {
            // Adds the running span to accumulated before clearing startedAt, so a second pause
            // adds nothing.
            accumulated += GameEngine.nowMillis() - startedAt;
            startedAt = -1;
        }
    }

    public final void resume() {
        beginAt(GameEngine.nowMillis());
    }

}
