package unnamed;

public final class GameScreen2 extends GameLevel {

    public TimedAnimator level	= null;

    public GameScreen2(byte mode) {
        super(mode);
    }

    private void dropPiece() {
        handleCommand(3);
    }

    private void resetTimer() {
        dropPiece();
    }

    /**
     * Key releases are taken over once elapsed reaches 7200.
     */
    private boolean isReady2() {
        return (level != null
            && level.elapsed >= 7200);
    }

    @Override
    public final boolean playable() {
        return false;
    }

    /**
     * Past 6700 elapsed, 3 replaces the inherited value.
     */
    @Override
    public final int getExtra() {
        return ((level != null ? level.elapsed : 0) > 6700
                ? 3
                : super.getExtra());
    }

    @Override
    public final void loadLayers() {
        super.loadLayers();
        GameLevel.getGame().updateSound(false);
        level	= TimedAnimator.cast(resources.getValue(1));
        Widget txt	= Widget.cast(resources.getValue(2));
        short[] cells	= Rects.copy(txt.getBounds());
        // Centers the text vertically; e.g. height 295 and text height 95 give y 100.
        Rects.setY((short) (GameAccess.getGame().getParamB() - Rects.getHeight(cells)) / 2, cells);
        txt.setBoundsFrom(cells);
    }

    /**
     * The animator is unregistered before the inherited exit runs.
     */
    @Override
    public final void exit() {
        if (level != null) {
            level.unregister();
        }

        super.exit();
    }

    @Override
    public final boolean setKeyPressed(int key, boolean up) {
        boolean ret;
        if (up && isReady2()) {
            resetTimer();
            ret = true;
        } else {
            ret = super.setKeyPressed(key, up);
        }
        return ret;
    }

    @Override
    public final void update(int tcnt, int dt) {

        if (isLoaded()) {
            level.register();
        }

        if (phase == 5
            && level != null) {
            // Fires once, as elapsed crosses from 0 or below to above 0 within this frame's dt.
            if (level.elapsed <= 0
                && (level.elapsed + dt) > 0) {
                GameLevel.getGame().getSound().playClipNow((byte) 19);
            }

            // Once the animator is inactive and elapsed reaches 13700, it is marked and command 3
            // issued in place of the inherited update.
            if (!level.isActive()
                && level.elapsed >= 13700) {
                level.markDirty();
                resetTimer();
            }
            else {
                super.update(tcnt, dt);
            }
        }
        else {
            super.update(tcnt, dt);
        }
    }
}
