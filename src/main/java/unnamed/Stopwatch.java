package unnamed;

/**
 * startedAt of -1 marks the watch as stopped.
 */
public final class Stopwatch {

    public int startedAt;
    public int accumulated;

    public Stopwatch() {
        this.startedAt = -1;
        this.accumulated = Engine.nowMillis();
    }

    /**
     * Records a start time only while stopped, so resuming a running watch changes nothing.
     */
    private void beginAt(int time) {
        if (isStopped())
            startedAt = time;
    }

    public static Stopwatch getInstance() {
        GameContext context = GameContext.current();
        if (context.audio == null)
            context.audio = new Stopwatch();
        return context.audio;
    }

    private boolean isStopped() {
        return startedAt == -1;
    }

    public final int elapsed() {
        return isStopped() ? Engine.nowMillis() - accumulated : startedAt - accumulated;
    }

    public final void pause() {
        if (!isStopped()) {
            // Adds the running span to accumulated before clearing startedAt, so a second pause
            // adds nothing.
            accumulated += Engine.nowMillis() - startedAt;
            startedAt = -1;
        }
    }

    public final void resume() {
        beginAt(Engine.nowMillis());
    }

}
