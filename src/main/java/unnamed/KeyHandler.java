package unnamed;

/**
 * Turns key codes into flags in a 16-entry pressed table and forwards ticks to its TetrisGame.
 */
public class KeyHandler {
    public TetrisGame handler;
    public boolean[] pressed;

    public KeyHandler() {
        this(null);
    }

    public KeyHandler(BitBoard grid) {
        this.pressed = new boolean[16];
        for (int i = 0; i < 16; ++i) {
            this.pressed[i] = false;
        }
        this.handler = new TetrisGame(this);
    }

    public static ChargeState currentState() {
        return KeyHandler.instance().getBoardState();
    }

    public static App instance() {
        return App.getInstance();
    }

    public Tetromino2 getRoot() {
        return null;
    }

    public void onKey(int key, int action) {
        this.onKeyEvent(key, action, -1);
    }

    /**
     * Maps key codes to pressed-flag indices; codes not listed, including 3, are ignored. Flags
     * are only ever set here, and clearPressed resets them.
     */
    public void onKeyEvent(int key, int action, int dropState) {
        switch (key) {
            case 1: {
                // -1 keeps the current seed; any other value reseeds before the game starts.
                if (dropState != -1) {
                    this.handler.setRandomSeed(dropState);
                }
                this.handler.startGame();
                this.setPressed(0);
                break;
            }
            case 2: {
                this.setPressed(1);
                break;
            }
            case 4: {
                this.setPressed(10);
                break;
            }
            case 5: {
                this.setPressed(2);
                break;
            }
            case 6: {
                this.setPressed(3);
                break;
            }
            case 7: {
                this.setPressed(8);
                break;
            }
            case 8: {
                this.setPressed(9);
                break;
            }
            case 9: {
                this.setPressed(12);
                break;
            }
            case 10: {
                this.setPressed(13);
                break;
            }
            case 11: {
                this.setPressed(14);
                // Key 11 also updates the current board state immediately rather than waiting for
                // the next tick.
                KeyHandler.currentState().checkThreshold();
                break;
            }
        }
    }

    public boolean isKeyActive(int key) {
        return false;
    }

    /**
     * Time only accumulates into playerId while actionCode is 0.
     */
    public final void advanceTime(int ticks) {
        if (this.handler.actionCode == 0) {
            this.handler.playerId += ticks;
        }
    }

    public boolean onTouch(int action, int pos) {
        return false;
    }

    /**
     * Nothing advances while state is 0.
     */
    public final void tick(int n) {
        if (this.handler.state != 0) {
            this.advanceTime(n);
            this.notifyTick(n);
        }
    }

    public boolean onPointer(int action, int pos) {
        return false;
    }

    public final void clearPressed() {
        for (int i = 0; i < 16; ++i) {
            this.pressed[i] = false;
        }
    }

    public final boolean isPressedKey(int key) {
        return this.pressed[key];
    }

    /**
     * key must be 0..15.
     */
    public final void setPressed(int key) {
        this.pressed[key] = true;
    }

    public final void notifyTick(int elapsed) {
        this.handler.tick(elapsed);
    }
}
