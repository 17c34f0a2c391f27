/*
 * Runs the play screen for one player: loadLayers wires widgets, animators and trays from numbered
 * resource slots, update drives each frame, and exit undoes the wiring. In phases 3 to 5, update
 * checks effect timers, counts down, asks nextPhase whether to run, advances the key state and
 * feeds the board. onTick then reads the event flags the key handlers raised and turns them into
 * tray moves, HUD text, sounds and effects. triggerAction starts each effect and releaseAction
 * stops it under the same code, either early or once checkTimers sees its time pass. Touch presses
 * become forwarded key codes, and three held buttons are remembered until release.
 */
package unnamed;

public final class PlayScreen extends GameLevel
{
    /**
     * Set to 3000 when a game ends; update subtracts each delta from it and only consults
     * nextPhase once it is zero or below. It starts at 0, so the first update already consults
     * nextPhase.
     */
    public int countdown;
    public boolean showGhost;
    public ParticleSystem particles;
    /**
     * Eight texts from slots 7 to 14. Entry 0 is shown when the game ends, and entry 5 while
     * ChargeState is restricted.
     */
    public NullTermString[] messages;
    public StoredBounds[] layers;
    /**
     * Set by action 6 so that lifeTimer runs a second cycle; checkTimers clears it at the first
     * expiry and refreshes the level text.
     */
    public boolean resumePending;
    public int lastSecond;
    /**
     * Together with fastActive and slowed, this records which held touch button is down, so its
     * release key is forwarded when the finger lifts or leaves that button.
     */
    public boolean trapActive;
    public TimedAnimator[] timers;
    public PieceWidget holdTray;
    public PieceWidget ghostTray;
    public DisplayGroup[] buttons;
    /**
     * Player whose preview last changed. Action 2 hides that preview, and checkTimers picks action
     * 3 or 4 from it.
     */
    public byte trackIndex;
    public TimedAnimator pauseTimer;
    /**
     * Preview widgets indexed by player, then slot; both dimensions are 1 here.
     */
    public PieceWidget[][] tracks;
    /**
     * Whether a player's alternate image set is shown; updateEffect calls setTrackOn only when
     * this has to change.
     */
    public boolean[] trackOn;
    public WrappedText linesBar;
    public PieceWidget pieceTray;
    public StoredBounds overlayLayer;
    public TimedAnimator clockTimer;
    public TimedAnimator clearTextTimer;
    public PieceWidget fieldTray;
    public ShortLayer fieldHolder;
    public TimedAnimator flashTimer;
    public boolean fastActive;
    public StoredBounds touchLayer;
    public boolean skipNext;
    public WrappedText rateBar;
    public WrappedText scoreBar;
    public TimedAnimator warpTimer;
    public TimedAnimator hintTimer;
    public WrappedText levelBar;
    public PieceWidget hudTray;
    public TimedAnimator lifeTimer;
    public WrappedText timeBar;
    public boolean slowed;
    public WrappedText messageBar;
    public Board[] players;
    public TimedAnimator spawnTimer;
    /**
     * When 0, playState 1 moves straight to 3 in nextPhase; any other value keeps state 1 holding.
     */
    public byte startMode;
    /**
     * 0 before start, 3 while playing (only then do keys reach releaseKey or pressKey), 6 after
     * the game ended.
     */
    public byte playState;

    /**
     * Arrays are sized for one player with one preview slot; widget and animator fields stay null
     * until loadLayers fills them.
     */
    public PlayScreen(final byte startMode) {
        super(startMode);
        this.players = new Board[1];
        this.tracks = new PieceWidget[1][1];
        this.messages = new NullTermString[8];
        this.layers = new StoredBounds[6];
        this.timers = new TimedAnimator[2];
        this.buttons = new DisplayGroup[2];
        this.trackOn = new boolean[1];
        this.showGhost = true;
        // Starting one second below zero lets the first time refresh happen as soon as the clock
        // passes zero.
        this.lastSecond = -1000;
        this.startMode = 0;
        this.playState = 0;
        for (int i = 0; i < 1; ++i) {
            this.trackOn[i] = false;
        }
    }
    
    private WrappedText buildPage(final int slot, final int textId) {
        // Fills the label widget at slot*2+35 with the text from textId and returns the value
        // widget beside it. Slot 1 uses label 37 and value 38, so loadLayers hands out page slots
        // without gaps.
        WrappedText.cast(this.resources.getValue(slot * 2 + 35)).setTextBuffer(new NullTermString(NullTermString.from(this.resources.getValue(textId))));
        return WrappedText.cast(this.resources.getValue(slot * 2 + 36));
    }
    
    private static void releaseKeys() {
        GameLevel.getGame().releaseKeys();
    }
    
    private void applyTrack(final int delta, final boolean running) {
        this.setTrackValue((byte)0, delta, running);
    }
    
    private boolean selectTrack(final byte player) {
        // Acts only when the shown preview differs from the game's first queued piece. A running
        // hint is ended first, so the old preview's visibility is restored before the new piece
        // loads. Returns true on a change so the caller can start action 2.
        if (this.tracks[player][0].currentPiece != this.getGameEntry(player).peekPiece(0)) {
            if (!this.hintTimer.isStopped()) {
                this.releaseAction((byte)2);
            }
            for (int i = 0; i < 1; ++i) {
                this.tracks[player][i].setPieceWithMode(this.getGameEntry(player).peekPiece(i), false, i - 1);
            }
            this.trackIndex = player;
            this.buttons[player].setVisible(this.tracks[player][0].currentPiece != null);
            return true;
        }
        return false;
    }
    
    private static byte primaryPlayer() {
        return 0;
    }
    
    /**
     * Runs every pressed key of handler 0 before the per-handler loop. The clearEventFlags at the
     * end of that loop also clears handler 0, so all of handler 0's checks must come before it.
     */
    private void processEvents() {
        final KeyHandler keys = KeyHandler.currentState().getHandle((byte)0);
        final TetrisGame handler = keys.game;
        final App game = GameLevel.getGame();
        // Flag 15 hides the message bar only while ChargeState is restricted, which takes down the
        // message checkIntro showed.
        if (keys.hasEventFlag(15) && ChargeState.isRestricted()) {
            this.messageBar.setVisible(false);
        }
        // Flag 1 is a new current piece. The ghost is loaded but kept hidden, and onTick reveals
        // it once the board is not busy.
        if (keys.hasEventFlag(1)) {
            this.pieceTray.setPiece(handler.currentPiece);
            this.pieceTray.updatePosition();
            if (this.showGhost) {
                this.ghostTray.setPieceWithFlag(keys.getGhost(), true);
                this.ghostTray.setVisible(false);
            }
        }
        if (keys.hasEventFlag(9) && KeyHandler.currentState().isActiveAny()) {
            this.updateScore();
        }
        if (keys.hasEventFlag(11)) {
            this.pieceTray.layoutBlocks();
            this.ghostTray.layoutBlocks();
        }
        // Flag 10: n is how far the piece tray moved, e.g. y 40 before and 100 after gives 60. The
        // piece moves to fieldTray. Only drops longer than layout parameter D get the warp effect,
        // a board round and bursts.
        if (keys.hasEventFlag(10)) {
            final Tetromino2 currentPiece = handler.currentPiece;
            this.ghostTray.setPiece(null);
            final short row = this.pieceTray.y;
            this.pieceTray.updatePosition();
            final int n = this.pieceTray.y - row;
            this.pieceTray.setPiece(null);
            this.fieldTray.setPiece(currentPiece);
            this.fieldTray.updatePosition();
            if (n > GameAccess.getLayout().getParamD()) {
                this.triggerAction((byte)7);
                this.players[0].startRound(currentPiece, n);
                this.particles.clearBursts();
                // one burst under every block that rests on the floor or on the stack
                for (int k = 0; k < 4; ++k) {
                    final int column = currentPiece.x + currentPiece.getOffsetX(k);
                    int blockRow = currentPiece.y + currentPiece.getOffsetY(k);
                    // A block is skipped when the cell below it exists and is empty. Blocks on the
                    // last row always count, and the burst is placed one row below the block.
                    if (blockRow + 1 < BitBoard.ROWS) {
                        if (!handler.grid.isOccupied(column, blockRow + 1)) {
                            continue;
                        }
                    }
                    final ParticleSystem particles = this.particles;
                    ++blockRow;
                    particles.spawnBurst(column, blockRow, n);
                }
            }
            game.getSound().playClipNow((byte)1);
        }
        // Flag 2 empties all three moving trays. The piece is committed to hudTray only when no
        // row is full, the clip plays only if the piece was not hard dropped, and cell fill runs
        // only for cleared rows outside advanced play.
        if (keys.hasEventFlag(2)) {
            this.pieceTray.setPiece(null);
            this.ghostTray.setPiece(null);
            this.fieldTray.setPiece(null);
            if (!keys.game.grid.hasFullRow()) {
                this.hudTray.setPieceAndCommit(handler.currentPiece, this.touchLayer);
            }
            if (!handler.hardDropped) {
                game.getSound().playClipNow((byte)0);
            }
            if (handler.clearedRows > 0 && !this.isAdvanced()) {
                this.particles.startCellFill(handler.clearedRows);
            }
        }
        // Flag 12 shows the clear text. skipNext, set by flag 8, suppresses the clear music
        // exactly once.
        if (keys.hasEventFlag(12)) {
            this.onLineClear(handler.lastClearType);
            if (this.skipNext) {
                this.skipNext = false;
            }
            else {
                final int randomSeed = handler.clearedRows;
                if (randomSeed > 0) {
                    game.getSound().playTrackFor(randomSeed, handler.grid.hasCursor());
                }
            }
        }
        // Flag 3 updates the hold tray; the hold animation and button appear only while a piece is
        // held.
        if (keys.hasEventFlag(3)) {
            this.holdTray.setPiece(handler.heldPiece);
            if (this.holdTray.currentPiece != null) {
                this.triggerAction((byte)4);
            }
            this.buttons[1].setVisible(this.holdTray.currentPiece != null);
            game.getSound().playClipNow((byte)2);
        }
        // Flag 12 is handled above, within the same call, before this flag, so the skipNext set
        // here applies to the next clear event, not this one.
        if (keys.hasEventFlag(8)) {
            if (this.isAdvanced()) {
                this.players[0].skipClearAnimation = true;
            }
            game.getSound().playClipNow((byte)12);
            this.skipNext = true;
            this.triggerAction((byte)6);
        }
        // clearEventFlags must stay last in each iteration. Key checks after it would never see a
        // press.
        for (int i = 0; i < KeyHandler.currentState().handleCount(); ++i) {
            final KeyHandler playerKeys = KeyHandler.currentState().getHandle((byte)i);
            // selectTrack runs only for handler 0, because && stops before it for any other
            // handler.
            if (playerKeys.hasEventFlag(1) && i == 0 && this.selectTrack((byte)i)) {
                this.triggerAction((byte)2);
            }
            // Flag 14: the game ended. playState 6 sends keys to the base class, and countdown
            // 3000 delays nextPhase, which then saves and leaves. End reasons 1, 2 and 3 also
            // restart music, vibrate and run action 1.
            if (playerKeys.hasEventFlag(14)) {
                final int actionCode = this.getGameEntry((byte)0).endReason;
                this.playState = 6;
                this.messageBar.setTextBuffer(new NullTermString(this.messages[0]));
                if (actionCode == 1 || actionCode == 2 || actionCode == 3) {
                    game.getSound().stopMusic();
                    this.triggerAction((byte)1);
                    game.getSound().playMusicFor(false);
                    game.getSound().vibrate(750);
                }
                this.countdown = 3000;
                this.messageBar.setVisible(true);
                this.releaseAction((byte)5);
                this.ghostTray.setVisible(false);
            }
            if (playerKeys.hasEventFlag(12)) {
                this.updateHud();
                this.updateEffect((byte)i);
            }
            playerKeys.clearEventFlags();
        }
    }
    
    private void triggerAction(final byte code) {
        // Starts an effect: 2 uses hintTimer, 6 lifeTimer, 1 spawnTimer with sprite 17 on the
        // board, 5 pauseTimer, 8 and 9 a flash plus clearTextTimer, 3 and 4 the timers array, 7
        // warpTimer. Most register their animator before activating it, and releaseAction undoes
        // the same code.
        switch (code) {
            case 2: {
                this.hintTimer.register();
                this.tracks[this.trackIndex][0].setVisible(false);
                App.activateAnimator(this.hintTimer);
                break;
            }
            case 6: {
                this.resumePending = true;
                this.lifeTimer.register();
                App.activateAnimator(this.lifeTimer);
                break;
            }
            case 1: {
                this.players[0].cancelRound();
                Sprite.cast(this.resources.getValue(17)).attach(this.players[0], 101);
                this.spawnTimer.register();
                App.activateAnimator(this.spawnTimer);
                break;
            }
            case 5: {
                App.activateAnimator(this.pauseTimer);
                break;
            }
            case 8:
            case 9: {
                if (!this.flashTimer.isStopped()) {
                    this.releaseAction((byte)8);
                }
                // Code 8 loads animator slot 122 and code 9 slot 123, replacing flashTimer. A
                // flash still running is finished first, so its registration is dropped.
                final int n = (code == 8) ? 0 : 1;
                this.flashTimer = App.loadAnimator(this.resources, n + 122);
                App.activateAnimatorAt(this.flashTimer, 1);
                this.clearTextTimer.register();
                App.activateAnimator(this.clearTextTimer);
                break;
            }
            case 3:
            case 4: {
                // Code 4 uses timers[1] and code 3 uses timers[0].
                App.activateAnimator(this.timers[(code == 4) ? 1 : 0]);
                break;
            }
            case 7: {
                this.warpTimer.register();
                this.fieldHolder.setActive(true);
                this.fieldHolder.setActive(false);
                App.activateAnimator(this.warpTimer);
                break;
            }
        }
    }
    
    private void releaseAction(final byte code) {
        // Ends the effect that triggerAction started under the same code. Spawn and hint are
        // finished at set points (1000 and 125) before they are unregistered; pause is finished
        // but stays registered.
        switch (code) {
            case 1: {
                App.finishAnimatorAt(this.spawnTimer, 1000);
                this.spawnTimer.unregister();
                break;
            }
            case 2: {
                this.tracks[this.trackIndex][0].setVisible(this.tracks[this.trackIndex][0].currentPiece != null);
                App.finishAnimatorAt(this.hintTimer, 125);
                this.hintTimer.unregister();
                break;
            }
            case 5: {
                App.finishAnimator(this.pauseTimer);
                break;
            }
            case 6: {
                App.finishAnimator(this.lifeTimer);
                this.lifeTimer.unregister();
                break;
            }
            case 8:
            case 9: {
                App.finishAnimator(this.flashTimer);
                this.flashTimer.unregister();
                App.finishAnimator(this.clearTextTimer);
                this.clearTextTimer.unregister();
                break;
            }
            case 7: {
                App.finishAnimator(this.warpTimer);
                this.warpTimer.unregister();
                break;
            }
        }
    }
    
    private static int playerCount() {
        return 1;
    }
    
    private void updateEffect(final byte player) {
        // topRow 26 or less switches the alternate images on, e.g. topRow 20; topRow 27 or more
        // switches them off. setTrackOn runs only when the state changes.
        if (this.getGameEntry(player).grid.topRow <= 26) {
            if (!this.trackOn[player]) {
                this.setTrackOn(true, player);
            }
        }
        else if (this.trackOn[player]) {
            this.setTrackOn(false, player);
        }
    }
    
    /**
     * Advanced play starts at level 12. It disables clear texts and cell-fill effects and sets the
     * board's blocked flag.
     */
    private boolean isAdvanced() {
        return this.getDefaultGameEntry().level >= 12;
    }
    
    private void onPointerMove(final short[] point) {
        // Dragging out of a held button forwards its release key at once. Only the first held
        // flag, in the order fast, trap, slow, is checked on each move.
        if (this.fastActive) {
            if (!this.checkInside(DisplayGroup.cast(this.resources.getValue(126)), point)) {
                this.fastActive = false;
                GameLevel.getGame().forwardKey(57, true);
            }
        }
        else if (this.trapActive) {
            if (!this.checkInside(DisplayGroup.cast(this.resources.getValue(127)), point)) {
                this.trapActive = false;
                GameLevel.getGame().forwardKey(60, true);
            }
        }
        else if (this.slowed && !this.checkInside(DisplayGroup.cast(this.resources.getValue(128)), point)) {
            this.slowed = false;
            GameLevel.getGame().forwardKey(56, true);
        }
    }
    
    private TetrisGame currentPlayer() {
        return this.getGameEntry(primaryPlayer());
    }
    
    private void advanceGame(final int delta) {
        KeyHandler.currentState().dispatch(delta);
    }
    
    private boolean releaseKey(final int key) {
        return super.onKeyEvent(key, true);
    }
    
    private boolean pressKey(final int key) {
        return super.onKeyEvent(key, false);
    }
    
    private byte nextPhase() {
        // Returns 0 to run the game this frame, 1 to hold, 2 when leaving. State 0, and state 1
        // with startMode 0, switch to 3 and run. State 6 saves and issues command 40. Any state
        // not listed holds.
        byte b = 1;
        switch (this.playState) {
            case 1: {
                if (this.startMode == 0) {
                    this.playState = 3;
                    b = 0;
                    break;
                }
                break;
            }
            case 0: {
                this.playState = 3;
                b = 0;
                break;
            }
            case 6: {
                GameLevel.getGame().requestSave();
                b = 2;
                this.onCommand(40);
                break;
            }
            case 3: {
                b = 0;
                break;
            }
        }
        return b;
    }
    
    private void onTick() {
        // Events are handled before positions update, so the trays reflect this frame's flags.
        // Game states 2 and 4 move the ghost and piece trays and reveal a hidden ghost once the
        // board is not busy.
        this.processEvents();
        final int state = this.currentPlayer().state;
        if (state == 2 || state == 4) {
            if (this.ghostTray.currentPiece != null && !this.players[0].isBusy()) {
                this.ghostTray.setVisible(true);
            }
            this.ghostTray.updatePosition();
            this.pieceTray.updatePosition();
        }
        // lastSecond advances by exactly 1000 per tick. After a long stall the time catches up
        // one second per tick instead of jumping.
        if (KeyHandler.currentState().needsPhaseTwo() && this.currentPlayer().elapsedTime - this.lastSecond > 1000) {
            this.lastSecond += 1000;
            this.updateTime();
        }
    }
    
    private void checkTimers() {
        // Nothing runs in playState 0. Each effect ends once its animator's elapsed reaches its
        // length: hint 125 (then action 3 or 4 by trackIndex), life 401, warp 100, clear text 500,
        // spawn 3000.
        if (this.playState != 0) {
            if (this.hintTimer != null && !this.hintTimer.isStopped() && this.hintTimer.elapsed >= 125) {
                this.releaseAction((byte)2);
                this.triggerAction((this.trackIndex == 0) ? ((byte)3) : ((byte)4));
            }
            if (!this.lifeTimer.isStopped() && this.lifeTimer.elapsed >= 401) {
                // At the first expiry with resumePending, the animator restarts from 0 and the
                // level is refreshed, so action 6 plays two cycles before release.
                if (this.resumePending) {
                    this.resumePending = false;
                    this.lifeTimer.elapsed = 0;
                    this.updateLevelTimer();
                }
                else {
                    this.releaseAction((byte)6);
                }
            }
            if (!this.warpTimer.isStopped() && this.warpTimer.elapsed >= 100) {
                this.releaseAction((byte)7);
            }
            if (!this.clearTextTimer.isStopped() && this.clearTextTimer.elapsed >= 500) {
                this.releaseAction((byte)8);
            }
            if (!this.spawnTimer.isStopped() && this.spawnTimer.elapsed >= 3000) {
                this.releaseAction((byte)1);
            }
        }
    }
    
    private void updateHud() {
        if (KeyHandler.currentState().isPhaseTwoOrZero()) {
            // Lines show as an absolute value, and a rate below zero shows as 0.
            this.linesBar.setTextBuffer(new NullTermString(MathUtil.abs(this.currentPlayer().lines)));
            if (KeyHandler.currentState().isPhaseZero()) {
                final int levelProgress = this.currentPlayer().levelProgress;
                this.rateBar.setTextBuffer(new NullTermString((levelProgress < 0) ? 0 : levelProgress));
            }
        }
        if (KeyHandler.currentState().isActiveAny()) {
            this.updateScore();
        }
    }
    
    private void updateLevelTimer() {
        final int level = this.currentPlayer().level;
        this.levelBar.setTextBuffer(new NullTermString(level));
        final int time = this.clockTimer.getSpeed();
        // The speed's magnitude is powerOfTwo(16) plus level times raw 7864, so it grows linearly
        // with level. The previous sign is kept, since setTrackOn makes it negative while the
        // alternate images are on.
        this.clockTimer.setSpeed(FixedMath.multiply(FixedMath.isGreater(FixedMath.zero(), time) ? -1 : 1, FixedMath.add(FixedMath.powerOfTwo(16), FixedMath.multiply(level, FixedMath.ofRaw(7864)))));
    }
    
    private void updateScore() {
        final int score = this.getDefaultGameEntry().score;
        // The score shows at most 999999. Larger scores are clamped to that value.
        if (score < 999999) {
            this.scoreBar.setTextBuffer(new NullTermString(score));
        }
        else {
            this.scoreBar.setTextBuffer(new NullTermString(999999));
        }
    }
    
    private void updateTime() {
        int g = this.currentPlayer().elapsedTime;
        // When only phase one applies, the clock counts down: timeout 120000 and elapsed 45000
        // give 75000, shown as "01:15". An overrun is clamped to "00:00".
        if (KeyHandler.currentState().isPhaseOneOnly()) {
            g = KeyHandler.currentState().timeout - g;
            if (g < 0) {
                g = 0;
            }
        }
        final NullTermString nullTermString = new NullTermString(ClockText.formatTime(g));
        final NullTermString nullTermString2 = new NullTermString(nullTermString);
        this.timeBar.setTextBuffer(nullTermString2);
    }
    
    private void showClearText(final int textId) {
        // The text is laid out in widget 117. If it wraps, widget 116 shows the first line without
        // trailing spaces; otherwise 116 is hidden. Overlay 107 takes 117's size, and text longer
        // than 19 characters uses flash 9 instead of 8.
        if (!this.clearTextTimer.isStopped()) {
            this.releaseAction((byte)8);
        }
        final NullTermString text = NullTermString.from(this.resources.getValue(textId));
        final WrappedText wrappedText = WrappedText.cast(this.resources.getValue(116));
        final WrappedText wrappedText2 = WrappedText.cast(this.resources.getValue(117));
        wrappedText2.setTextBuffer(new NullTermString(text));
        if (wrappedText2.lineCount > 1) {
            final NullTermString nullTermString = new NullTermString();
            nullTermString.concat(wrappedText2.getLine(0));
            ClockText.trimTrailingSpaces(nullTermString);
            wrappedText.setTextBuffer(nullTermString);
            wrappedText.setVisible(true);
        }
        else {
            wrappedText.setVisible(false);
        }
        DisplayGroup.cast(this.resources.getValue(107)).setSize(wrappedText2.getSize());
        this.triggerAction((wrappedText2.textLength > 19) ? ((byte)9) : ((byte)8));
    }
    
    private void onLineClear(final int clearType) {
        // clearType -1 means no text. Any other type shows text slot 108 + clearType (type 2 reads
        // slot 110) and resets the clear-text speed to powerOfTwo(16).
        if (clearType != -1 && !this.isAdvanced()) {
            this.showClearText(clearType + 108);
            this.clearTextTimer.setSpeed(FixedMath.powerOfTwo(16));
        }
    }
    
    @Override
    public final boolean playable() {
        return false;
    }
    
    @Override
    public final int getRebuildCommand() {
        return 111;
    }
    
    private void setTrackValue(final byte player, final int delta, final boolean running) {
        final int state = this.getGameEntry(player).state;
        // The board gets the game state and delta while the game runs, and also while it is held
        // if the board is still busy, so its animation can finish.
        if (running || this.players[player].isBusy()) {
            this.players[player].onCommand(state, delta);
        }
    }
    
    private void setTrackOn(final boolean on, final byte player) {
        this.trackOn[player] = on;
        // Only player 0 swaps images. n picks the odd slot when on: sprites 55 to 58 take images
        // 62 and 64, sprites 59 and 60 take 66 and 68, bars 78 to 83 take 85 and 87; off uses the
        // even slot before each. The clock speed keeps its size and is negative while on.
        if (player == 0) {
            final int n = on ? 1 : 0;
            for (int i = 0; i < 2; ++i) {
                final ImageData image = ImageData.cast(this.resources.getValue(i * 2 + 61 + n));
                for (int j = 0; j < 2; ++j) {
                    ShapeSprite.fromObject(this.resources.getValue(i * 2 + 55 + j)).setShape(image);
                }
            }
            for (int k = 0; k < 2; ++k) {
                ShapeSprite.fromObject(this.resources.getValue(k + 59)).setShape(ImageData.cast(this.resources.getValue(k * 2 + 65 + n)));
            }
            for (int l = 0; l < 2; ++l) {
                final ImageData barImage = ImageData.cast(this.resources.getValue(l * 2 + 84 + n));
                for (int m = 0; m < 3; ++m) {
                    ShapeSprite.fromObject(this.resources.getValue(l * 6 / 2 + 78 + m)).setShape(barImage);
                }
            }
            final int sign = on ? -1 : 1;
            this.clockTimer.setSpeed(FixedMath.multiply(sign, FixedMath.identity(FixedMath.abs(this.clockTimer.getSpeed()))));
        }
    }
    
    @Override
    public final void onStart() {
        // Without an active game, command 22 is issued instead of the base start.
        if (!GameLevel.getGame().isActiveNow()) {
            this.onCommand(22);
        }
        else {
            super.onStart();
        }
    }
    
    @Override
    public final void loadLayers() {
        App.releaseSlots();
        super.loadLayers();
        GameEngine.getInstance().lockKeys();
        // Sprites 72..77 are paired with widgets 78..83. Each widget is moved under its own bounds
        // holder so exit can swap it back.
        for (int i = 0; i < 6; ++i) {
            final Sprite sprite = ShortLayer.cast(this.resources.getValue(i + 72));
            final Widget widget = Widget.cast(this.resources.getValue(i + 78));
            this.layers[i] = new StoredBounds();
            this.layers[i].setExtent(widget.width, widget.height);
            App.swapViews(widget, this.layers[i]);
            widget.setParent(this.layers[i]);
            sprite.attach(this.layers[i], 103);
        }
        // clockTimer briefly holds animators 70 and 71 to set their elapsed to 1167 and 2334. It
        // then ends up as animator 69, which is started.
        for (int j = 0; j < 2; ++j) {
            this.clockTimer = TimedAnimator.cast(this.resources.getValue(j + 70));
            this.clockTimer.elapsed = (j + 1) * 1167;
        }
        (this.clockTimer = App.loadAnimator(this.resources, 69)).start();
        final DisplayGroup root = DisplayGroup.cast(this.resources.getValue(1));
        this.levelBar = WrappedText.cast(this.resources.getValue(31));
        this.messageBar = WrappedText.cast(this.resources.getValue(50));
        this.pauseTimer = App.loadAnimator(this.resources, 51);
        this.messageBar.setVisible(false);
        this.linesBar = WrappedText.cast(this.resources.getValue(38));
        for (int k = 0; k < 8; ++k) {
            this.messages[k] = NullTermString.from(this.resources.getValue(k + 7));
        }
        this.clearTextTimer = App.loadAnimator(this.resources, 106);
        // Starts as slot 122 so exit always has an animator to unregister; triggerAction later
        // swaps in a freshly loaded 122 or 123.
        this.flashTimer = TimedAnimator.cast(this.resources.getValue(122));
        // Overlay 107 gets its own bounds holder, in the same way as the six layers, and exit
        // swaps it back.
        final Widget overlay = DisplayGroup.cast(this.resources.getValue(107));
        this.overlayLayer = new StoredBounds();
        this.overlayLayer.setExtent(overlay.width, overlay.height);
        App.swapViews(overlay, this.overlayLayer);
        overlay.setParent(this.overlayLayer);
        for (int l = 0; l < 2; ++l) {
            ShortLayer.cast(this.resources.getValue(l + 120)).attach(this.overlayLayer, 103);
        }
        // Enabled pages take consecutive slots in the order score, time, lines, rate. n counts
        // them, and only that many page groups from 32 upward are shown.
        int n = 0;
        if (KeyHandler.currentState().isActiveAny()) {
            this.scoreBar = this.buildPage(0, 43);
            ++n;
        }
        if (KeyHandler.currentState().needsPhaseTwo()) {
            this.timeBar = this.buildPage(n, 44);
            this.updateTime();
            ++n;
        }
        if (KeyHandler.currentState().isPhaseTwoOrZero()) {
            this.linesBar = this.buildPage(n, 41);
            ++n;
            if (KeyHandler.currentState().isPhaseZero()) {
                this.rateBar = this.buildPage(n, 46);
                ++n;
            }
        }
        for (int page = 0; page < n; ++page) {
            DisplayGroup.cast(this.resources.getValue(page + 32)).setVisible(true);
        }
        // The board draws the default game's grid and sits under the root group.
        final SaveReader layer = TileManager.instance().getLayer((byte)33);
        (this.players[0] = new Board(this.getDefaultGameEntry().grid, layer, true)).setParent(root);
        this.spawnTimer = TimedAnimator.cast(this.resources.getValue(16));
        final SaveReader layer2 = TileManager.instance().getLayer((byte)31);
        this.warpTimer = TimedAnimator.cast(this.resources.getValue(88));
        this.fieldHolder = ShortLayer.cast(this.resources.getValue(89));
        (this.fieldTray = new PieceWidget(layer2, 6)).setParent(root);
        // fieldTray sits under fieldHolder, the layer that action 7 toggles for the warp effect.
        this.fieldHolder.attach(this.fieldTray, 1);
        (this.ghostTray = new PieceWidget(layer2, 7)).setParent(root);
        (this.pieceTray = new PieceWidget(layer2, 4)).setParent(root);
        final Tetromino2 currentPiece = this.currentPlayer().currentPiece;
        // Trays show the current piece only when it exists and is not yet placed; the ghost also
        // needs the ghost setting on.
        final boolean b = currentPiece != null && !currentPiece.placed;
        if (b) {
            this.pieceTray.setPiece(currentPiece);
            this.pieceTray.updatePosition();
        }
        this.showGhost = GameLevel.getGame().getSettings().ghostOn;
        if (this.showGhost && b) {
            this.ghostTray.setPieceWithFlag(KeyHandler.currentState().getHandle(primaryPlayer()).getGhost(), true);
            this.ghostTray.updatePosition();
        }
        else {
            this.ghostTray.setVisible(false);
        }
        (this.holdTray = new PieceWidget(layer2)).setParent(DisplayGroup.cast(this.resources.getValue(6)));
        final Tetromino2 heldPiece = this.currentPlayer().heldPiece;
        if (heldPiece == null) {
            this.holdTray.setVisible(false);
        }
        else {
            this.holdTray.setPiece(heldPiece);
        }
        final TimedAnimator hudAnimator = TimedAnimator.cast(this.resources.getValue(29));
        this.hudTray = new PieceWidget(TileManager.instance().getLayer((byte)32), 5, hudAnimator);
        this.touchLayer = new StoredBounds();
        this.touchLayer.setParent(root);
        this.hudTray.setParent(this.touchLayer);
        Sprite.cast(this.resources.getValue(30)).attach(this.touchLayer, 103);
        this.hintTimer = App.loadAnimator(this.resources, 18);
        final int playerCount = playerCount();
        for (int button = 0; button < 2; ++button) {
            this.timers[button] = App.loadAnimator(this.resources, button + 27);
            this.buttons[button] = DisplayGroup.cast(this.resources.getValue(button + 25));
        }
        for (int player = 0; player < playerCount; ++player) {
            final DisplayGroup trackGroup = DisplayGroup.cast(this.resources.getValue(player + 5));
            for (int slot = 0; slot < 1; ++slot) {
                (this.tracks[player][slot] = new PieceWidget(layer2, slot - 1)).setParent(trackGroup);
                // With slot 0 as the only slot, the offset is always (0, 0).
                this.tracks[player][slot].setOffset((short)0, (short)((slot <= 1) ? (slot * 0) : ((slot - 1) * GameAccess.getLayout().getParamR() + 0)));
            }
            // The return value is ignored, so no hint animation starts at load.
            this.selectTrack((byte)player);
        }
        this.buttons[0].setVisible(this.tracks[0][0].currentPiece != null);
        this.buttons[1].setVisible(this.holdTray.currentPiece != null);
        this.resources.getValue(5);
        this.lifeTimer = TimedAnimator.cast(this.resources.getValue(54));
        final SpriteSet burstSprites = SpriteSet.cast(this.resources.getValue(192));
        (this.particles = new ParticleSystem((short)(this.players[0].getAbsoluteX() + GameAccess.getLayout().getParamAa()), this.players[0].getAbsoluteY(), (short)this.players[0].cellSize, burstSprites)).loadPieces(this.resources);
        this.particles.setParent(this);
        // Sets the initial HUD, level speed and image set. updateEffect can only switch images on
        // here, since trackOn starts false.
        this.updateHud();
        this.updateLevelTimer();
        this.updateEffect((byte)0);
    }
    
    @Override
    public final void exit() {
        final App game = GameLevel.getGame();
        // Keys are disabled first, and the lock taken in loadLayers is released.
        game.setKeysEnabled(false);
        game.unlockKeys();
        // The null check makes teardown run at most once and skips it when loadLayers never built
        // the board.
        if (this.players[0] != null) {
            this.spawnTimer.unregister();
            this.hudTray.dispose();
            this.players[0].setParent(null);
            this.players[0].dispose();
            this.players[0] = null;
            this.pieceTray.setParent(null);
            this.pieceTray = null;
            this.holdTray.setParent(null);
            this.holdTray = null;
            this.ghostTray.setParent(null);
            this.ghostTray = null;
            this.touchLayer.setParent(null);
            this.touchLayer = null;
            for (int playerCount = playerCount(), i = 0; i < playerCount; ++i) {
                for (int j = 0; j < 1; ++j) {
                    this.tracks[i][j].setParent(null);
                    this.tracks[i][j] = null;
                }
            }
            this.pauseTimer.unregister();
            this.lifeTimer.unregister();
            this.clearTextTimer.unregister();
            this.flashTimer.unregister();
            // The holders built in loadLayers are undone by the reverse swap: the wrapped widget
            // takes its holder's place again.
            App.swapViews(this.overlayLayer, this.overlayLayer.getChildAt(0));
            this.overlayLayer = null;
            this.particles.clearCells();
            this.particles.clearBursts();
            this.hintTimer.unregister();
            for (int k = 0; k < 2; ++k) {
                this.timers[k].unregister();
            }
            for (int l = 0; l < 6; ++l) {
                App.swapViews(this.layers[l], this.layers[l].getChildAt(0));
                this.layers[l] = null;
            }
            this.clockTimer.unregister();
            this.warpTimer.unregister();
            this.fieldTray.setParent(null);
            this.fieldTray = null;
        }
        super.exit();
    }
    
    @Override
    public final void checkIntro() {
        super.checkIntro();
        this.setSoftKey(0, null, 0);
        final App game = GameLevel.getGame();
        // The clips are made ready before clip 15 plays: reloaded when the music choice changed,
        // loaded when they never were (reset here emptied them just before the play).
        game.getSound().refreshTrack();
        game.getSound().loadClips();
        game.getSound().queueClip((byte)15);
        if (ChargeState.isRestricted()) {
            this.messageBar.setTextBuffer(new NullTermString(this.messages[5]));
            this.messageBar.setVisible(true);
        }
        // Advanced play skips the board's clear animation. Keys are enabled only after the rest of
        // the intro setup.
        this.players[0].skipClearAnimation = this.isAdvanced();
        game.setKeysEnabled(true);
    }
    
    @Override
    public final boolean onKeyEvent(final int key, final boolean released) {
        boolean handled;
        // Keys go to releaseKey or pressKey only in phase 3. In any other phase the UI is
        // cleared first and the key falls to the base class.
        if (this.playState == 3) {
            handled = released ? this.releaseKey(key) : this.pressKey(key);
        }
        else {
            releaseKeys();
            handled = super.onKeyEvent(key, released);
        }
        return handled;
    }
    
    @Override
    public final boolean checkInside(final Widget widget, final short[] point) {
        return this.checkInside(widget, point, 0, 0, 0, 0);
    }
    
    @Override
    public final boolean checkInside(final Widget widget, final short[] point, final int top, final int bottom, final int left, final int right) {
        // Tests the point against the widget's absolute rectangle, grown by the margins. A widget
        // at x 10 that is 30 wide, with left 5 and right 5, tests x from 5 across a width of 40. A
        // null widget never contains the point.
        if (widget != null) {
            final short[] bounds = Rects.copy(widget.getBounds());
            if (Rects.containsPoint((short)(widget.getAbsoluteX() - left), (short)(widget.getAbsoluteY() - top), (short)(Rects.getWidth(bounds) + left + right),
                    (short)(Rects.getHeight(bounds) + top + bottom), ShortPair.getX(point), ShortPair.getY(point))) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final boolean handleChildEvent(final Widget widget, final int code, final int touch) {
        SlotTracker.getInstance();
        // Codes -117, -118 and -116 go to press, release and move. The packed touch value is
        // unpacked into a fresh point pair.
        final short[] point = ShortPair.clonePair(SlotTracker.unpackPoint(touch));
        boolean handled;
        if (code == -117) {
            this.onPointerPress(point);
            handled = true;
        }
        else if (code == -118) {
            this.onPointerRelease(point);
            handled = true;
        }
        else if (code == -116) {
            this.onPointerMove(point);
            handled = true;
        }
        else {
            handled = super.handleChildEvent(widget, code, touch);
        }
        return handled;
    }
    
    @Override
    public final void onPointerRelease(final short[] point) {
        final DisplayGroup fastButton = DisplayGroup.cast(this.resources.getValue(126));
        final DisplayGroup trapButton = DisplayGroup.cast(this.resources.getValue(127));
        final DisplayGroup slowButton = DisplayGroup.cast(this.resources.getValue(128));
        final DisplayGroup clearButton = DisplayGroup.cast(this.resources.getValue(131));
        // a release on the right third of this area counts as a full key press
        if (this.checkInside(DisplayGroup.cast(this.resources.getValue(132)), point) && ShortPair.getX(point) > GameAccess.getLayout().getScreenWidth() / 3 * 2) {
            SlotTracker.getInstance().reset();
            this.onKeyEvent(6, false);
            this.onKeyEvent(6, true);
        }
        else if (this.checkInside(fastButton, point)) {
            this.fastActive = false;
            GameLevel.getGame().forwardKey(57, true);
        }
        else if (this.checkInside(trapButton, point)) {
            this.trapActive = false;
            GameLevel.getGame().forwardKey(60, true);
        }
        else if (this.checkInside(slowButton, point)) {
            this.slowed = false;
            GameLevel.getGame().forwardKey(56, true);
        }
        else if (this.checkInside(clearButton, point)) {
            releaseKeys();
        }
        // Whichever branch ran, any button still flagged gets its release forwarded, so lifting a
        // finger outside a held button still releases its key. A branch that already cleared its
        // flag is not repeated.
        if (this.fastActive) {
            this.fastActive = false;
            GameLevel.getGame().forwardKey(57, true);
        }
        if (this.trapActive) {
            this.trapActive = false;
            GameLevel.getGame().forwardKey(60, true);
        }
        if (this.slowed) {
            this.slowed = false;
            GameLevel.getGame().forwardKey(56, true);
        }
    }
    
    @Override
    public final boolean onCommand(final int command) {
        boolean handled = true;
        // Command 2 is swallowed and reported as handled. After the game ends, command 22 is sent
        // on as 40.
        switch (command) {
            case 2:
                break;
            case 22:
                handled = super.onCommand(this.playState == 6 ? 40 : command);
                break;
            default:
                handled = super.onCommand(command);
                break;
        }
        return handled;
    }
    
    @Override
    public final void handleCommand(final int command) {
        // Progress is saved and music stopped before the base class acts on the command.
        GameLevel.getGame().requestSave();
        GameLevel.getGame().getSound().stopMusic();
        super.handleCommand(command);
    }
    
    @Override
    public final void onPointerPress(final short[] point) {
        final DisplayGroup button80 = DisplayGroup.cast(this.resources.getValue(130));
        final DisplayGroup button58 = DisplayGroup.cast(this.resources.getValue(124));
        final DisplayGroup button73 = DisplayGroup.cast(this.resources.getValue(125));
        final DisplayGroup fastButton = DisplayGroup.cast(this.resources.getValue(126));
        final DisplayGroup trapButton = DisplayGroup.cast(this.resources.getValue(127));
        final DisplayGroup slowButton = DisplayGroup.cast(this.resources.getValue(128));
        final DisplayGroup button71 = DisplayGroup.cast(this.resources.getValue(129));
        // Buttons are tested in a fixed order, and only the first hit forwards its key. Fast, trap
        // and slow also set their held flags for release handling.
        if (this.checkInside(button80, point)) {
            GameLevel.getGame().forwardKey(80, false);
        }
        else if (this.checkInside(button71, point)) {
            GameLevel.getGame().forwardKey(71, false);
        }
        else if (this.checkInside(button58, point)) {
            GameLevel.getGame().forwardKey(58, false);
        }
        else if (this.checkInside(button73, point)) {
            GameLevel.getGame().forwardKey(73, false);
        }
        else if (this.checkInside(fastButton, point)) {
            this.fastActive = true;
            GameLevel.getGame().forwardKey(57, false);
        }
        else if (this.checkInside(trapButton, point)) {
            this.trapActive = true;
            GameLevel.getGame().forwardKey(60, false);
        }
        else if (this.checkInside(slowButton, point)) {
            this.slowed = true;
            GameLevel.getGame().forwardKey(56, false);
        }
    }
    
    @Override
    public final void update(final int time, final int delta) {
        // Game logic runs only in phases 3 to 5; other phases get only the base update.
        if (this.phase >= 3 && this.phase < 6) {
            this.checkTimers();
            if (this.countdown >= 0) {
                this.countdown -= delta;
            }
            // running is true only when the countdown is done and nextPhase answers 0.
            boolean running;
            if (this.countdown <= 0) {
                final byte next = this.nextPhase();
                // phase 2 means the screen is being left
                if (next == 2) {
                    return;
                }
                running = next == 0;
            }
            else {
                running = false;
            }
            // advanceGame comes before onTick so events raised by the dispatch are handled in the
            // same frame. The board is fed every frame, running or not, so a busy animation can
            // finish.
            if (running) {
                this.advanceGame(delta);
            }
            this.applyTrack(delta, running);
            if (running) {
                this.onTick();
            }
            super.update(time, delta);
        }
        else {
            super.update(time, delta);
        }
    }
}
