package unnamed;

/**
 * Turns game events into flags in a 16-entry eventFlags table and forwards ticks to its TetrisGame.
 */
public class KeyHandler {
    public TetrisGame game;
    public boolean[] eventFlags;

    public KeyHandler() {
        this(null);
    }

    public KeyHandler(BitBoard grid) {
        this.eventFlags = new boolean[16];
        for (int i = 0; i < 16; ++i) {
            this.eventFlags[i] = false;
        }
        this.game = new TetrisGame(this);
    }

    public static ChargeState currentState() {
        return KeyHandler.instance().getBoardState();
    }

    public static App instance() {
        return App.getInstance();
    }

    public Tetromino2 getGhost() {
        return null;
    }

    public void onEvent(int event, int time) {
        this.onEvent(event, time, -1);
    }

    /**
     * Maps event codes to flag indices; codes not listed, including 3, are ignored. Flags
     * are only ever set here, and clearEventFlags resets them.
     */
    public void onEvent(int event, int time, int value) {
        switch (event) {
            case 1: {
                // -1 keeps the current seed; any other value reseeds before the game starts.
                if (value != -1) {
                    this.game.setRandomSeed(value);
                }
                this.game.startGame();
                this.setEventFlag(0);
                break;
            }
            case 2: {
                this.setEventFlag(1);
                break;
            }
            case 4: {
                this.setEventFlag(10);
                break;
            }
            case 5: {
                this.setEventFlag(2);
                break;
            }
            case 6: {
                this.setEventFlag(3);
                break;
            }
            case 7: {
                this.setEventFlag(8);
                break;
            }
            case 8: {
                this.setEventFlag(9);
                break;
            }
            case 9: {
                this.setEventFlag(12);
                break;
            }
            case 10: {
                this.setEventFlag(13);
                break;
            }
            case 11: {
                this.setEventFlag(14);
                // Event 11 also updates the current board state immediately rather than waiting for
                // the next tick.
                KeyHandler.currentState().updateRecords();
                break;
            }
        }
    }

    public boolean onKeyPressed(int key) {
        return false;
    }

    /**
     * Time only accumulates into elapsedTime while endReason is 0.
     */
    public final void advanceTime(int ticks) {
        if (this.game.endReason == 0) {
            this.game.elapsedTime += ticks;
        }
    }

    public boolean onKeyRepeated(int key, int repeat) {
        return false;
    }

    /**
     * Nothing advances while state is 0.
     */
    public final void tick(int n) {
        if (this.game.state != 0) {
            this.advanceTime(n);
            this.notifyTick(n);
        }
    }

    public boolean onKeyReleased(int key, int value) {
        return false;
    }

    public final void clearEventFlags() {
        for (int i = 0; i < 16; ++i) {
            this.eventFlags[i] = false;
        }
    }

    public final boolean hasEventFlag(int flag) {
        return this.eventFlags[flag];
    }

    /**
     * flag must be 0..15.
     */
    public final void setEventFlag(int flag) {
        this.eventFlags[flag] = true;
    }

    public final void notifyTick(int elapsed) {
        this.game.tick(elapsed);
    }
}
