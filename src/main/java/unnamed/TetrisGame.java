/*
 * Runs one game of falling-block stacking as a state machine advanced by tick. State 1 spawns a
 * piece, 2 applies gravity, 3 waits out the landing delay after a hard drop, 4 runs the lock
 * delay, 5 clears rows and scores, 6 checks end conditions, 7 spawns again or ends, and 8 is game
 * over. Pieces come from seven-entry bags shuffled with randoms[0], wait in nextQueue and are
 * recycled through per-kind lists in piecePool. onMove, hold, hardDrop and setSoftDrop change the
 * piece and timers between ticks, and changes are reported to events as numeric codes. startGame
 * must run before the first tick.
 */
package unnamed;

public final class TetrisGame {

    private static final int STATE_CLEAR_ROWS = 5;
    private static final int STATE_CHECK_END = 6;
    private static final int STATE_SPAWN_OR_END = 7;
    private static final int STATE_GAME_OVER = 8;
    private static final int LANDING_DELAY = 250;
    private static final int LOCK_DELAY = 500;
    private static final int MARATHON_LINES = 150;
    private static final int MAX_LEVEL = 15;
    private static final int MOVE_RESETS = 15;
    /**
     * Passed with every event and compared with board.timeout in tick; nothing in this class
     * advances it.
     */
    public int elapsedTime;
    public int state;
    public boolean pendingGameOver;
    public Tetromino2 currentPiece;
    /**
     * After startGame it stays a full bag ahead: slot k holds the piece for bag[k], and drawPiece
     * refills each slot it empties from the next bag.
     */
    public Tetromino2[] nextQueue;
    public Tetromino2 heldPiece;
    public boolean canHold;
    public int[] bag;
    public int bagIndex;
    public LcgRandom[] randoms;
    /**
     * Per-kind free lists of spare pieces, linked through Tetromino2.next, so pieces are reused
     * instead of created again.
     */
    public Tetromino2[] piecePool;
    public boolean lockedOut;
    public boolean hardDropped;
    public int endReason;
    public boolean tSpin;
    public int score;
    public int clearedRows;
    public int level;
    /**
     * Rows still to clear before the next level; scoreClear lowers it and levelUp adds 10.
     */
    public int levelProgress;
    /**
     * Move-based lock resets left; refilled to MOVE_RESETS whenever the piece lands on a new
     * lowest row.
     */
    public int moveResets;
    public int lines;
    public int fallTimer;
    public int dropTimer;
    public int lockDelay;
    /**
     * Deepest row the current piece has landed on, where a larger y is lower; reset to 19 at each
     * spawn.
     */
    public int lowestRow;
    public int lastClearType;
    public int piecesLocked;
    public boolean backToBack;
    public int dropInterval;
    public BitBoard grid;
    public KeyHandler events;

    public TetrisGame(KeyHandler listener) {
        this.nextQueue = new Tetromino2[7];
        this.bag = new int[7];
        this.randoms = LcgRandom.createArray(3);
        this.events = listener;
        this.level = 1;
        this.levelProgress = 10;
        this.canHold = true;
        this.state = 0;
        this.endReason = 0;
        this.lowestRow = 19;
        this.lastClearType = -1;
        this.grid = new BitBoard();
        this.piecePool = new Tetromino2[7];
        for (int idx = 0; idx < 7; idx++)
            this.nextQueue[idx] = null;
        for (int idx = 0; idx < 7; idx++)
            this.piecePool[idx] = null;
        this.tSpin = false;
    }

    private static int multiply(int a, int b) {
        return a * b;
    }

    /**
     * Returns milliseconds per gravity row. Levels outside 1 to 15 give 0, which minDelay raises
     * to 30 when stepGravity uses it.
     */
    private static int speedForLevel(int lv) {
        int speed;
        switch (lv) {
            case 1:
                speed = 1000;
                break;
            case 2:
                speed = 900;
                break;
            case 3:
                speed = 800;
                break;
            case 4:
                speed = 700;
                break;
            case 5:
                speed = 600;
                break;
            case 6:
                speed = 450;
                break;
            case 7:
                speed = 320;
                break;
            case 8:
                speed = 220;
                break;
            case 9:
                speed = 150;
                break;
            case 10:
                speed = 100;
                break;
            case 11:
                speed = 85;
                break;
            case 12:
                speed = 70;
                break;
            case 13:
                speed = 55;
                break;
            case 14:
                speed = 40;
                break;
            case MAX_LEVEL:
                speed = 30;
                break;
            default:
                speed = 0;
        }
        return speed;
    }

    private static int minDelay(int delay) {
        return delay >= 30 ? delay : 30;
    }

    private static ChargeState getActiveBoard() {
        return getGameInstance().getBoardState();
    }

    private static App getGameInstance() {
        return App.getInstance();
    }

    public final Tetromino2 placePieceAt(Tetromino2 prev, Tetromino2 src) {
        return this.placePiece(prev, src, null);
    }

    /**
     * Returns prev to its pool, then takes a pooled or new piece of src's kind and copies src's
     * state into it via Tetromino2.copyState.
     */
    private Tetromino2 placePiece(Tetromino2 prev, Tetromino2 src, BitBoard grid) {
        this.storePiece(prev);
        Tetromino2 rep = this.takePiece(src.getKind());
        Tetromino2.copyState(rep, src, grid);
        return rep;
    }

    public final void hardDrop() {
        this.hardDropped = true;
        // Moves down one row at a time until step fails, at 2 points per row, so a 12-row drop
        // adds 24.
        while (this.currentPiece.step())
            this.addScore(2);
        // The piece then waits LANDING_DELAY in state 3 before stepLock locks it.
        this.state = 3;
        this.resetDropTimer();
        this.events.onEvent(4, this.elapsedTime);
    }

    public final void tick(int elapsed) {
        // A long stall advances timers by at most one 125 ms tick; for example, 400 ms counts as
        // 125.
        int dt = elapsed > 125 ? 125 : (elapsed);
        ChargeState board = getActiveBoard();
        if (board.isPhaseOneMode() && !this.pendingGameOver && elapsedTime >= board.timeout) {
            // Outside states 3 to 6 the game ends at once. During lock and landing the end is
            // deferred so the piece finishes, and stepCheckEnd picks it up.
            if (state <= 2 || state > 6) {
                setEndReason(6);
                state = STATE_GAME_OVER;
                events.onEvent(11, elapsedTime);
            } else {
                this.pendingGameOver = true;
            }
        }
        switch (state) {
            case 1:
                this.spawnNext();
                break;
            case 2:
                this.stepGravity(dt);
                break;
            case 3:
                this.stepLock(dt);
                break;
            case 4:
                this.stepGrounded(dt);
                break;
            case STATE_CLEAR_ROWS:
            case STATE_CHECK_END:
            case STATE_SPAWN_OR_END:
                // States 5 to 7 wait while the grid is dirty and resume on a later tick.
                if (!this.grid.dirty)
                    this.stepPhase();
                break;
        }
    }

    /**
     * rows is the row count stored by beginLock and isTSpin is the T-spin flag. Base points are 100,
     * 300, 500 and 800 for 1 to 4 rows, and 400, 800 and 1200 for T-spins of 0 to 2 rows, all
     * multiplied by level. For example, a T-spin double at level 3 scores 3600.
     */
    private int scoreClear(int rows, boolean isTSpin) {
        int points = 0;
        // Codes are 0 for a T-spin without rows, 1 for a T-spin with one row, 2 for a T-spin with
        // two rows and 3 for four rows; other clears stay -1.
        this.lastClearType = -1;
        int attack = 0;
        switch (rows) {
            case 1:
                if (isTSpin) {
                    attack = 2;
                    points = 800;
                    this.lastClearType = 1;
                } else
                    points = 100;
                break;
            case 2:
                if (isTSpin) {
                    attack = 4;
                    points = 1200;
                    this.lastClearType = 2;
                } else {
                    attack = 1;
                    points = 300;
                }
                break;
            case 3:
                attack = 2;
                points = 500;
                break;
            case 4:
                attack = 4;
                points = 800;
                this.lastClearType = 3;
                break;
            case 0:
                if (isTSpin) {
                    points = 400;
                    this.lastClearType = 0;
                    attack = 0;
                }
        }
        boolean backToBackBonus;
        // A four-row clear or a row-clearing T-spin keeps the chain. A second one in a row adds
        // half the base points, one attack and 3 to lastClearType, so a back-to-back four-row
        // clear at level 2 scores (800 + 400) * 2 = 2400. A lock that clears nothing leaves
        // backToBack unchanged.
        if (rows == 4 || isTSpin && rows > 0) {
            if (backToBack) {
                points += 32768 * points / 65536;
                attack += 1;
                lastClearType += 3;
                backToBackBonus = true;
            } else
                backToBackBonus = false;
            this.backToBack = true;
        } else {
            if (rows != 0)
                this.backToBack = false;
            backToBackBonus = false;
        }
        this.grid.backToBack = backToBackBonus;
        // lines accumulates cleared rows, and stepCheckEnd compares it with MARATHON_LINES.
        lines += rows;
        points = multiply(points, level);
        if (points != 0)
            score += points;
        levelProgress -= rows;
        if (getActiveBoard().canLevelUp())
            checkLevelUp();
        // Attack ranges from 0 to 4, plus 1 for back-to-back.
        return attack;
    }

    private void storePiece(Tetromino2 p) {
        if (p != null) {
            // Pushes p onto its kind's list, so the most recently stored piece is taken first.
            if (this.piecePool[p.getKind()] == null)
                this.piecePool[p.getKind()] = p;
            else {
                p.next = piecePool[p.getKind()];
                this.piecePool[p.getKind()] = p;
            }
        }
    }

    private Tetromino2 takePiece(int kind) {
        Tetromino2 p = this.piecePool[kind];
        // An empty list builds a new piece for the grid; otherwise the head is returned, and
        // detach supplies the next head.
        if (p == null)
            p = Tetromino2.create(kind, grid);
        else {
            if (p.isDetached())
                piecePool[kind] = null;
            this.piecePool[kind] = p.detach(grid);
        }
        return p;
    }

    public final void startGame() {
        // The first bag fills the queue, and the second becomes the bag whose kinds replace pieces
        // as they are drawn.
        this.refillBag();
        for (int idx = 0; idx < 7; idx++) {
            this.nextQueue[idx] = this.takePiece(this.bag[idx]);
        }
        this.refillBag();
        this.state = 1;
    }

    private void spawnNext() {
        this.dropInterval = speedForLevel(this.level);
        this.storePiece(this.currentPiece);
        this.currentPiece = this.drawPiece();
        // Hold is allowed only when a piece is queued or one is already held.
        this.canHold = peekPiece(0) != null || this.heldPiece != null;
        this.hardDropped = false;
        this.lowestRow = 19;
        this.tSpin = false;
        // A blocked spawn sets end reason 3 instead of entering the falling state.
        if (currentPiece.canMove(0, 0, currentPiece.rotation)) {
            this.events.onEvent(2, this.elapsedTime);
            this.state = 2;
        } else
            setEndReason(3);
    }

    private Tetromino2 drawPiece() {
        Tetromino2 p = this.nextQueue[bagIndex];
        // The emptied slot is refilled from the current bag; after the seventh draw a new bag is
        // shuffled and bagIndex wraps to 0.
        nextQueue[bagIndex] = takePiece(this.bag[bagIndex]);
        bagIndex++;
        if (bagIndex == 7) {
            refillBag();
            this.bagIndex = 0;
        }
        return p;
    }

    private void refillBag() {
        int i, j, swap, tmp;
        // Starts from kinds 0 to 6 in order, then swaps each position with one picked by
        // rollIndex; the outer loop runs once with i at 0.
        for (i = 0; i < 7; i++)
            bag[i] = i % 7;
        for (i = 0, j = 0; j < 1; j++) {
            for (int p = 0; p < 7; p++) {
                int idx = p + i;
                swap = this.rollIndex() + i;
                tmp = this.bag[idx];
                this.bag[idx] = this.bag[swap];
                this.bag[swap] = tmp;
            }
            i += 7;
        }
    }

    private int rollIndex() {
        return this.randoms[0].nextInRange((short) 0, (short) 6);
    }

    /**
     * The grid's row count goes into clearedRows for stepClearRows to score. place()'s result later
     * selects end reason 1.
     */
    private void beginLock() {
        this.lockedOut = this.currentPiece.place();
        this.events.onEvent(5, this.elapsedTime);
        // Full rows are counted here with collectFull(false); stepClearRows later calls
        // collectFull(true).
        this.clearedRows = BitBoard.countRows(this.grid.collectFull(false));
        this.state = STATE_CLEAR_ROWS;
    }

    private void stepGravity(int dt) {
        this.fallTimer -= dt;
        // Loops so one long dt can drop several rows, until the piece starts to lock.
        while (this.fallTimer <= 0 && this.state != STATE_CLEAR_ROWS) {
            // softDropping is the flag set by setSoftDrop, and each soft-dropped row earns one
            // point.
            if (this.currentPiece.step() && this.currentPiece.softDropping) {
                this.rewardHeight();
                this.events.onEvent(8, this.elapsedTime);
            }
            // On landing the state becomes 4. A new lowest row refills moveResets and restarts the
            // 500 ms lock delay, while landing on a row already reached locks at once when
            // moveResets is spent.
            if (!this.currentPiece.canFall()) {
                this.state = 4;
                if (this.lowestRow < this.currentPiece.y) {
                    this.lowestRow = this.currentPiece.y;
                    this.moveResets = MOVE_RESETS;
                    this.resetLockTimer();
                } else if (this.moveResets == 0)
                    this.beginLock();
            }
            // Soft drop divides the interval by 18 with a 30 ms floor: level 1 gives 55 ms, and
            // level 10 gives 100 / 18 = 5, raised to 30.
            int interval = this.currentPiece.softDropping ? this.dropInterval / 18 : this.dropInterval;
            this.fallTimer += minDelay(interval);
        }
    }

    private void stepLock(int dt) {
        this.dropTimer -= dt;
        if (this.dropTimer <= 0) {
            // A dirty grid defers the lock; dropTimer stays at or below 0, so the next clean tick
            // locks.
            if (!this.grid.dirty)
                this.beginLock();
        }
    }

    private void stepGrounded(int dt) {
        this.lockDelay -= dt;
        // A piece moved off its support returns to falling, and lockDelay keeps its remaining time
        // rather than restarting.
        if (this.currentPiece.canFall())
            this.state = 2;
        else if (this.lockDelay <= 0)
            this.beginLock();
    }

    private void stepClearRows() {
        // The flag set during rotation is checked against the grid again at lock time. A T-spin
        // marks the piece's cell with setCursor, and anything else clears the cursor.
        if (this.tSpin) {
            if (canTSpin()) {
                this.grid.setCursor(this.currentPiece.x, this.currentPiece.y);
            } else
                this.tSpin = false;
        } else
            this.grid.clearCursor();
        this.grid.collectFull(true);
        this.scoreClear(this.clearedRows, this.tSpin);
        state = STATE_CHECK_END;
    }

    /**
     * Picks one outcome in priority order: lock-out 1, blocked next piece 3, line goal 4,
     * deferred game over 6. State 7 then spawns or ends the game.
     */
    private void stepCheckEnd() {
        // Counts every locked piece, whatever the outcome.
        this.piecesLocked += 1;
        ChargeState board = getActiveBoard();
        int target = 0;
        if (lockedOut)
            target = 1;
        if (target == 0) {
            Tetromino2 next = this.peekNext();
            if (!next.canMove(0, 0, next.rotation))
                target = 3;

        }
        if (target == 0) {
            if (board.phase == 0) {
                if (this.lines >= MARATHON_LINES)
                    target = 4;
            } else if (board.isPhaseTwo() && this.lines >= 0) {
                this.lines = 0;
                target = 4;
            }
        }
        if (target == 0) {
            if (pendingGameOver && board.isPhaseOneMode()) {
                target = 6;
            }
        }
        if (target != 0)
            this.setEndReason(target);
        this.events.onEvent(9, this.elapsedTime);
        this.state = STATE_SPAWN_OR_END;
    }

    private void setEndReason(int code) {
        this.endReason = code;
        this.events.onEvent(10, this.elapsedTime, this.endReason);
    }

    private Tetromino2 peekNext() {
        return this.nextQueue[bagIndex];
    }

    private boolean canTSpin() {
        boolean result;
        // Only kind 5 can score a T-spin.
        if (this.currentPiece.getKind() != 5)
            result = false;
        else {
            int x = this.currentPiece.x;
            short y = this.currentPiece.y;
            // Requires x from 1 to 8 and y below 39 before probing the four diagonal neighbours.
            if (x >= 1 && x < 9 && y < 39) {
                boolean lowerLeft = this.grid.isOccupied(x - 1, y + 1);
                boolean lowerRight = this.grid.isOccupied(x + 1, y + 1);
                boolean upperLeft = this.grid.isOccupied(x - 1, y - 1);
                boolean upperRight = this.grid.isOccupied(x + 1, y - 1);
                int n = 0;
                if (lowerLeft)
                    n = 1;
                if (lowerRight)
                    n += 1;
                if (upperLeft)
                    n += 1;
                if (upperRight)
                    n += 1;
                // At least 3 of the 4 diagonal cells around the piece's position must be occupied.
                result = n >= 3;
            } else
                result = false;
        }
        return result;
    }

    private void rewardHeight() {
        // A soft-dropped row earns a point only while the piece is below lowestRow.
        if (this.lowestRow < this.currentPiece.y)
            this.addScore(1);
    }

    private void resetDropTimer() {
        this.dropTimer = LANDING_DELAY;
    }

    private void resetLockTimer() {
        this.lockDelay = LOCK_DELAY;
    }

    private void checkLevelUp() {
        // Loops so one clear can raise several levels, stopping at MAX_LEVEL; for example,
        // progress -12 at level 3 ends at level 5 with progress 8.
        while (this.levelProgress <= 0 && this.level < MAX_LEVEL)
            this.levelUp();
    }

    private void addScore(int points) {
        this.score += points;
        // Clamps the score at 0 if a change drives it negative.
        if (this.score < 0)
            this.score = 0;
    }

    private void stepPhase() {
        switch (this.state) {
            case STATE_CLEAR_ROWS: // 5
                stepClearRows();
                break;
            case STATE_CHECK_END: // 6
                stepCheckEnd();
                break;
            case STATE_SPAWN_OR_END: { // 7
                // With no end reason the next tick spawns the following piece; otherwise the game
                // ends and event 11 fires.
                if (this.endReason == 0)
                    this.state = 1;
                else {
                    this.state = STATE_GAME_OVER;
                    this.events.onEvent(11, this.elapsedTime);
                }
                break;
            }
        }
    }

    public final void hold() {
        if (this.canHold) {
            // The first hold parks the current piece and draws a new one, and later holds swap it
            // with the held piece. The piece going into hold gets spawn and resetRotation, and
            // canHold stays false until spawnNext recomputes it.
            if (this.heldPiece == null) {
                this.heldPiece = this.currentPiece;
                this.currentPiece = this.drawPiece();
            } else {
                Tetromino2 p = this.heldPiece;
                this.heldPiece = this.currentPiece;
                this.currentPiece = p;
            }
            this.heldPiece.spawn();
            this.heldPiece.resetRotation();
            this.events.onEvent(6, this.elapsedTime);
            this.events.onEvent(2, this.elapsedTime);
            this.resetLockTimer();
            this.canHold = false;
        }
    }

    private void levelUp() {
        ++this.level;
        this.levelProgress += this.level * 0 + 10;
        events.onEvent(7, this.elapsedTime);
    }

    public final void setRandomSeed(int s) {
        // Only randoms[0] is reseeded; it drives refillBag, so seeding before startGame affects
        // every bag shuffle.
        this.randoms[0].seed = s;
    }

    public final void setSoftDrop(boolean b) {
        Tetromino2 p = this.currentPiece;
        if (p != null) {
            // Pressing sets fallTimer to the soft interval so the next row comes soon. Releasing
            // makes one last step and, if it moved, restores the full interval.
            if (b)
                this.fallTimer = minDelay(this.dropInterval / 18);
            else if (p.softDropping) {
                if (p.step()) {
                    this.rewardHeight();
                    events.onEvent(8, this.elapsedTime);
                    this.fallTimer = this.dropInterval;
                }
            }
            p.softDropping = b;
        }
    }

    public final void onMove(int move) {
        boolean validAction = false;
        switch (move) {
            case 0:
            case 1:
                // Moves 0 and 1 shift sideways and pass true for move 0; moves 2 and 3 rotate and
                // pass true for move 2.
                validAction = this.currentPiece.move(move == 0);
                break;
            case 2:
            case 3:
                short lastX = this.currentPiece.x;
                short lastY = this.currentPiece.y;
                validAction = this.currentPiece.rotate(move == 2);
                boolean kicked = this.currentPiece.x != lastX || this.currentPiece.y != lastY;
                // A rotation that needed a kick, leaving x or y changed, never sets the T-spin
                // flag.
                if (validAction && !kicked) {
                    if (this.canTSpin())
                        this.tSpin = true;
                }
                break;
        }
        if (validAction) {
            ChargeState board = TetrisGame.getActiveBoard();
            // When the board requires it, each move spends one of moveResets, and at zero the
            // lock timer keeps running.
            if (board.isFeatureLocked()) {
                this.moveResets -= 1;
                if (this.moveResets > 0)
                    this.resetLockTimer();
            } else
                this.resetLockTimer();
        }

    }

    public final void setLevel(int lv) {
        this.level = lv;
        // Progress is 10 rows per level, so starting at level 3 needs 30 rows before the next
        // level.
        this.levelProgress = lv * 10;
        this.dropInterval = speedForLevel(this.level);
    }

    public final Tetromino2 peekPiece(int offset) {
        // offset wraps at 7, so offsets 0 to 6 cover the whole queue in draw order.
        return nextQueue[(bagIndex + offset) % 7];
    }

    public final boolean reachedLineGoal() {
        return lines >= 0;
    }
}
