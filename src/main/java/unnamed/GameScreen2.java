/*
 * A non-playable splash level driven by a TimedAnimator read from resource 1. On load it centres
 * text widget 2 vertically. In phase 5 it plays clip 19 when the animator's elapsed time crosses
 * zero. It issues command 3 once elapsed reaches 13700, or on a key release after 7200.
 */
package unnamed;

public final class GameScreen2 extends GameLevel {

    public TimedAnimator animation	= null;

    public GameScreen2(byte kind) {
        super(kind);
    }

    private void openMainMenu() {
        handleCommand(3);
    }

    private void endSplash() {
        openMainMenu();
    }

    private boolean canSkip() {
        return (animation != null
            && animation.elapsed >= 7200);
    }

    @Override
    public final boolean playable() {
        return false;
    }

    @Override
    public final int getRebuildCommand() {
        // Past 6700 elapsed, a rebuild goes to command 3 instead of the inherited command; with no
        // animator, elapsed counts as 0.
        return ((animation != null ? animation.elapsed : 0) > 6700
                ? 3
                : super.getRebuildCommand());
    }

    @Override
    public final void loadLayers() {
        super.loadLayers();
        GameLevel.getGame().updateSound(false);
        animation	= TimedAnimator.cast(resources.getValue(1));
        Widget txt	= Widget.cast(resources.getValue(2));
        short[] cells	= Rects.copy(txt.getBounds());
        // Centres the text vertically. With a screen height of 295 and a text height of 95, y
        // becomes (295 - 95) / 2 = 100.
        Rects.setY((short) (GameAccess.getLayout().getScreenHeight() - Rects.getHeight(cells)) / 2, cells);
        txt.setBoundsFrom(cells);
    }

    @Override
    public final void exit() {
        if (animation != null) {
            animation.unregister();
        }

        super.exit();
    }

    @Override
    public final boolean onKeyEvent(int key, boolean released) {
        boolean ret;
        // Skipping reacts only to a key release, and only once canSkip allows it; every other
        // event goes to the base level.
        if (released && canSkip()) {
            endSplash();
            ret = true;
        } else {
            ret = super.onKeyEvent(key, released);
        }
        return ret;
    }

    @Override
    public final void update(int time, int delta) {

        // While loaded, the animator is registered on every update; exit unregisters it.
        if (isLoaded()) {
            animation.register();
        }

        // The splash timing applies only in phase 5 with an animator; every other case runs the
        // inherited update.
        if (phase == 5
            && animation != null) {
            // Fires once, as elapsed crosses from 0 or below to above 0 within this frame's delta.
            if (animation.elapsed <= 0
                && (animation.elapsed + delta) > 0) {
                GameLevel.getGame().getSound().playClipNow((byte) 19);
            }

            // Once the animator is running and elapsed reaches 13700, it is stopped and command 3
            // issued in place of the inherited update.
            if (!animation.isStopped()
                && animation.elapsed >= 13700) {
                animation.stop();
                endSplash();
            }
            else {
                super.update(time, delta);
            }
        }
        else {
            super.update(time, delta);
        }
    }
}
