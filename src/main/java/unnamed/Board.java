/*
 * Builds twenty GameBoard rows from board rows 20 to 39 of a BitBoard and runs a phase machine
 * driven by onCommand. In demo mode, command 6 scans state.fullRowMask and starts one clear effect
 * per run of filled rows (phase 1), command 7 can move the rows into two back buffers for a fade
 * (phase 2), and startRound lifts the cells under a landed piece (phase 3); checkPhase runs after
 * every demo command and ends a phase once its tracks pass their times. Command 5 opens a timed
 * window in both modes, and command 6 opens another outside demo mode.
 */
package unnamed;

/**
 * Shows the 20 visible rows of a {@link BitBoard} as cell groups and, when
 * {@code demo} is set, plays the row-clear, landing and drop effects.
 */
public final class Board extends DisplayGroup {

    /**
     * Shared board model: count, fullRowMask, cursorX, cursorY and backToBack are read here, and
     * dirty is set and cleared by the phase and tick handlers.
     */
    public BitBoard state;

    /**
     * Last command code taken while idle; while isBusy() holds, onCommand dispatches this value in
     * place of the incoming code.
     */
    public int  mode;
    public boolean demo;
    /**
     * 0 is idle; 1 is set by placeRow and ended by clearRows, 2 by spawnRows and finishPhaseTwo, 3
     * by startRound and endRound.
     */
    public int  phase;
    /**
     * Row height and column step for every layout calculation, read once from img value 0.
     */
    public int  cellSize;
    // Largest end time of the scheduled clear tracks; phase 1 waits for clearTrack to reach it.
    public int  topMark;
    /**
     * Next index for event 101; index k maps to row 19 - k / 10 and column k % 10.
     */
    public int rowCursor;
    /**
     * Set by command 2 while busy; a later command 3 then cancels the round.
     */
    public boolean pauseRequested;
    // When set, a found run of filled rows only resets the cells.
    public boolean skipClearAnimation;
    public ChildGroup rowBuffer;
    public TimedAnimator bonusLayer;
    /**
     * slotsA and slotsB serve the one-row effect, slotsC and slotsD the two-row effect, slotsE the
     * three-row and slotsF the four-row effect; each length matches the loops that bind and
     * release it.
     */
    public ShortLayer[] slotsA = new ShortLayer[3];
    public ShortLayer[] slotsB = new ShortLayer[2];
    public DisplayGroup gridRow;
    public TimedAnimator leftTrack;
    public ShortLayer[] slotsC = new ShortLayer[4];
    public ShortLayer[] slotsD = new ShortLayer[2];
    public ChildGroup rightBuffer;
    public DisplayGroup flashLayer;
    public TimedAnimator cursorTrack;
    public ShortLayer[] slotsE = new ShortLayer[3];

    /**
     * Sum of dt since onTickA opened its window; the window closes at 300.
     */
    public int hitCounter;
    public boolean softDropping;
    public boolean lockActive;
    /**
     * Sum of dt since onTickB opened its window; the window closes at 300.
     */
    public int dropCounter;

    public ChildGroup bottomBuffer;
    public CellRangeMap rowTrack;
    public TimedAnimator flashTrack;
    public ShortLayer[] slotsF = new ShortLayer[4];

    public CellRangeMap clearTrack;
    /**
     * Groups that temporarily own spans of rows during the clear and fade effects; dropSlot hands
     * the rows back to this layer.
     */
    public DisplayGroup[] backBuffers = new DisplayGroup[2];
    public ShortLayer[] bufferTracks = new ShortLayer[2];

    public TimedAnimator timeTrack;
    public DisplayGroup finishLayer;
    /**
     * One track per block of the held piece, pointed at the cell lifted below that block.
     */
    public ShortLayer[] slotsG = new ShortLayer[4];
    /**
     * Indexed by Tetromino2.getType(), so a type must be 0 to 6.
     */
    public ImageData[] pieceImages = new ImageData[7];

    public TimedAnimator dropTrack;
    /**
     * dustSprites[i] and fxTracks[i] follow block i of the landed piece.
     */
    public ShapeSprite[] dustSprites = new ShapeSprite[4];
    public ShortLayer[] fxTracks = new ShortLayer[4];

    public TimedAnimator pointsTrack;
    /**
     * rows[i] shows board row i + 20, and row 0 is placed at the top.
     */
    public GameBoard[] rows = new GameBoard[20];
    /**
     * Piece passed to startRound; endRound needs the same piece to put the lifted cells back.
     */
    public Tetromino2 heldPiece;

    public Board(BitBoard state, SaveReader img, boolean demo) {
        mode      = 0;
        this.state = state;
        cellSize = img.getIntValue(0);
        this.demo    = demo;
        phase       = 0;

        // In demo mode getParamAa offsets each row on both axes; with an offset of 0 and cellSize
        // 16, row 3 sits at y 48.
        int padTop = demo ? GameAccess.getLayout().getParamAa() : 0;
        for (int idx = 0; idx < 20; idx++) {
            // rows[idx] wraps board row idx + 20, so board rows 0 to 19 are not drawn here.
            rows[idx] = new GameBoard(state.getRow(idx + 20), img);
            rows[idx].setParent(this);
            rows[idx].setPosition((short) padTop, (short) (cellSize * idx + padTop));
        }

        int padLeft = demo ? GameAccess.getLayout().getParamAb() : 0;
        // Ten cells wide and twenty high, plus padLeft on each axis: cellSize 16 outside demo mode
        // gives 160 by 320.
        setExtent((short) (padLeft + 10 * cellSize), (short) (padLeft + 20 * cellSize));

        if (demo) {
            // Layer 19 supplies every effect resource by index; spawnRows, layRows and
            // applyPalette fetch the same layer again.
            SaveReader scratch = TileManager.instance().getLayerLoaded((byte) 19, false);

            Widget bandA = DisplayGroup.cast(scratch.getValue(135));
            rowBuffer = new ChildGroup(2);
            rowBuffer.setTarget(bandA);
            // rowBuffer's height is its target's plus three cell heights, so placeRow can append a
            // second single row below the first while bonusLayer runs.
            rowBuffer.setExtent(bandA.width, (short) (bandA.height + 3 * cellSize));
            bonusLayer      = App.loadAnimator(scratch, 136);
            for (int s = 0; s < 3; s++) slotsA[s] = ShortLayer.cast(scratch.getValue(137 + s));
            for (int s = 0; s < 2; s++) slotsB[s] = ShortLayer.cast(scratch.getValue(140 + s));

            gridRow = DisplayGroup.cast(scratch.getValue(142));
            // gridRow, rightBuffer, flashLayer, bottomBuffer and finishLayer start hidden;
            // placeRow and spawnRows show them.
            gridRow.setVisible(false);
            leftTrack = App.loadAnimator(scratch, 143);
            for (int s = 0; s < 4; s++) slotsC[s] = ShortLayer.cast(scratch.getValue(144 + s));
            for (int s = 0; s < 2; s++) slotsD[s] = ShortLayer.cast(scratch.getValue(148 + s));
            Widget bandC = DisplayGroup.cast(scratch.getValue(150));
            rightBuffer = new ChildGroup(3);
            rightBuffer.setTarget(bandC);
            rightBuffer.setExtent(bandC.width, (short) (bandC.height + 2 * cellSize));
            rightBuffer.setVisible(false);
            flashLayer      = DisplayGroup.cast(scratch.getValue(155));
            flashLayer.setVisible(false);
            cursorTrack      = App.loadAnimator(scratch, 151);
            for (int s = 0; s < 3; s++) {
                // Offsets 0, cellSize and 2 * cellSize, one for each row of a three-row run.
                rightBuffer.addOffset(ShortPair.of((short) 0, (short) (s * cellSize)));
                slotsE[s] = ShortLayer.cast(scratch.getValue(152 + s));
            }
            Widget bandD = DisplayGroup.cast(scratch.getValue(156));
            bottomBuffer = new ChildGroup(4);
            bottomBuffer.setTarget(bandD);
            bottomBuffer.setExtent(bandD.width, (short) (bandD.height + 3 * cellSize));
            bottomBuffer.setVisible(false);

            rowTrack        = (CellRangeMap) App.loadAnimator(scratch, 157);
            flashTrack      = App.loadAnimator(scratch, 158);
            for (int s = 0; s < 4; s++) {
                bottomBuffer.addOffset(ShortPair.of((short) 0, (short) (s * cellSize)));
                slotsF[s] =  ShortLayer.cast(scratch.getValue(159 + s));
            }
            // Holds at most the two back-buffer tracks, one per entry of bufferTracks.
            clearTrack = new CellRangeMap(2);
            clearTrack.register();
            clearTrack.reset();
            // Both back buffers start empty and parented to this board, each with its own inactive
            // track that layRows later fills with keyframes.
            for (int s = 0; s < 2; s++) {
                backBuffers[s] = new DisplayGroup(this);
                bufferTracks[s] = new ShortLayer();
                bufferTracks[s].attach(backBuffers[s], 1);
                bufferTracks[s].setActive(false);
            }

            timeTrack      = App.loadAnimator(scratch, 172);
            finishLayer      = DisplayGroup.cast(scratch.getValue(173));
            finishLayer.setVisible(false);
            for (int s = 0; s < 4; s++) {
                slotsG[s] = ShortLayer.cast(scratch.getValue(179 + s));
            }
            dropTrack     = App.loadAnimator(scratch, 183);
            // The dust sprites are parented to this board, which is why placeFalling works in
            // board coordinates.
            for (int i = 0; i < 4; i++) {
                dustSprites[i] = ShapeSprite.fromObject(scratch.getValue(91  + i));
                dustSprites[i].setParent(this);
                fxTracks[i] = ShortLayer.cast(scratch.getValue(95  + i));
            }
            for (int i = 0; i < 7; i++) {
                pieceImages[i] = ImageData.cast(scratch.getValue(99 + i));
            }
            pointsTrack  = App.loadAnimator(scratch, 90);
        }
        // Restoring every row at the end makes the display match state from the start.
        clipEnabled = true;
        resetGame();
    }

    private void spawnRows() {
        SaveReader scratch = TileManager.instance().getLayerLoaded((byte) 19, false);
        // Reached from onPhaseZero only, when phase is 0 and state.count is above 0.
        phase = 2;

        // Reveal the finish-line layer.
        finishLayer.setVisible(true);
        finishLayer.reset();

        // Split the rows between the two back buffers and animate both.
        int count = state.count;
        // The top 20 - count rows go to buffer 0 and the bottom count rows to buffer 1: with count
        // 4, rows 0..15 and rows 16..19. With count 20, buffer 0 gets zero height and no rows.
        int cleared = 20 - count;
        layRows(0, cleared - 1, 0);
        layRows(cleared, 19, 1);

        // Slot 1 of the tiles at 174 gets the value pair {0, cleared * cellSize}; with cleared 16
        // and cellSize 16 that is {0, 256}.
        AdaptiveFilter.updateSlot(1, (short) 111, new int[] { 0, cleared * cellSize }, AdaptiveFilter.asShortArray(scratch.getValue(174)));
        short[] fadeTiles = AdaptiveFilter.asShortArray(scratch.getValue(175));
        int[] fadeExt = new int[] { 0, 50, 111, 166, 250, 333 };
        int[] fadeStart = { 0x10000, 0x10000, -0x199A, 0x0cCd, -0x0CCD, 0 };
        for (int i = 0; i < 6; i++) {
            // Each value is fadeStart[i] * count * cellSize / 0x10000, so an entry of 0x10000
            // gives the full height of buffer 1 and 0 gives 0; with count 4 and cellSize 16,
            // 0x10000 gives 64.
            AdaptiveFilter.updateSlot(i, (short) fadeExt[i], new int[] { 0, fadeStart[i] * count * cellSize / 0x10000 }, fadeTiles);
        }

        fadeTiles = AdaptiveFilter.asShortArray(scratch.getValue(177));
        fadeExt = new int[] { 0, 50, 166 };
        fadeStart = new int[] { 0x10000, 0x10000, 0 };
        for (int i = 0; i < 3; i++) {
            // Same scaling for the three slots of the tiles at 177.
            AdaptiveFilter.updateSlot(i, (short) fadeExt[i], new int[] { 0, fadeStart[i] * count * cellSize / 0x10000 }, fadeTiles);
        }

        ShortLayer.cast(scratch.getValue(176)).attach(backBuffers[0], 1);
        ShortLayer.cast(scratch.getValue(178)).attach(backBuffers[1], 1);

        // checkPhase ends phase 2 once timeTrack has run 333.
        App.activateAnimator(timeTrack);
    }

    private void resetCells() {
        // Restores every row, then invalidates this group so that it redraws.
        for (int row = 0; row < 20; row++) rows[row].restore();
        invalidate();
    }

    private void tickIdle() {
        // Command 7 outside demo mode: clears dirty and restores the rows when state.count is
        // above 0.
        state.dirty = false;
        if (hasPieces()) resetCells();
    }

    private boolean hasClearable() {
        // hasClearable reads fullRowMask and hasPieces reads count; the tick handlers combine the
        // two.
        return BitBoard.countRows(state.fullRowMask) > 0;
    }

    private boolean hasPieces() {
        return state.count > 0;
    }

    /**
     * Command 6 in demo mode: from phase 0 it scans for filled rows; during phase 1 it sets dirty
     * again if it was cleared and state.count is above 0.
     */
    private void onPhaseOne() {
        if (phase == 0) {
            state.dirty = false;
            scanRows();
        } else if (phase == 1 && !state.dirty && hasPieces()) {
            state.dirty = true;
        }
    }

    /**
     * Command 7 in demo mode starts the phase 2 fade only from phase 0 and only when state.count
     * is above 0.
     */
    private void onPhaseZero() {
        if (phase == 0) {
            state.dirty = false;
            if (state.count > 0) {
                resetCells();
                spawnRows();
            }
        }
    }

    private void endRound() {
        phase = 0;
        App.finishAnimator(dropTrack);
        // Runs before heldPiece is cleared, because it needs the piece's block positions to find
        // the lifted cells.
        moveCellsBelow(false, heldPiece);
        heldPiece   = null;
        pointsTrack.reset();
        for (int i = 0; i < 4; i++) dustSprites[i].setVisible(false);
        state.dirty = false;
    }

    /**
     * Phase 1 ends once each of its five tracks is stopped or past its own time, topMark for
     * clearTrack; a stopped track counts as done.
     */
    private void checkPhase() {
        if (phase == 1) {
            if ((clearTrack.isStopped() || clearTrack.elapsed >= topMark)
                    && (bonusLayer.isStopped() || bonusLayer.elapsed >= 333)
                    && (leftTrack.isStopped() || leftTrack.elapsed >= 333)
                    && (cursorTrack.isStopped() || cursorTrack.elapsed >= 300)
                    && (rowTrack.isStopped() || rowTrack.elapsed >= 730)) {
                clearRows();
            }
        } else if (phase == 2) {
            // If timeTrack stops before reaching 333, only cancelRound ends phase 2.
            if (!timeTrack.isStopped() && timeTrack.elapsed >= 333) finishPhaseTwo();
        } else if (phase == 3 && !dropTrack.isStopped() && dropTrack.elapsed >= 100) {
            if (!pointsTrack.isStopped() && pointsTrack.elapsed >= 250) endRound();
        }
    }

    private void scanRows() {
        // Clear-effect timing per run length of 1..4 rows.
        int[] clearTimes = { 0xa6, 0xde, 0x5a, 0x224 };
        // Only bits for board rows 20 to 39 are inspected, matching the visible rows.
        int rowBits = state.fullRowMask;
        int rowsLeft = BitBoard.countRows(rowBits);
        int y = 20;
        int n = 0;
        // buffer counts finished runs and picks the back buffer for the rows above the next run;
        // nextTop is the first visible row below the previous run.
        int buffer = 0;
        int nextTop = 0;
        // Only the rows between the previous run and each run move into a back buffer; rows below
        // the lowest run stay in place.
        while (y < 40) {
            boolean filled = BitBoard.isRowSet(rowBits, y);
            if (filled) {
                n++;
            } else if (n > 0) {
                // bottomY is the visible index of the first unfilled row after the run, and
                // runTop is the run's top row. With rows 30..31 filled, y is 32, bottomY is 12
                // and runTop is 10.
                int bottomY = y - 20;
                int runTop = bottomY - n;
                // With skipClearAnimation set, each run only restores the cells and no phase is
                // entered.
                if (skipClearAnimation) {
                    resetGame();
                } else {
                    // clearTimes is indexed with n - 1, so a run must be 1 to 4 rows long. buffer
                    // indexes backBuffers, which has two entries.
                    layRows(nextTop, runTop - 1, buffer, rowsLeft, clearTimes[n - 1]);
                    placeRow(n, runTop);
                }
                // rowsLeft drops by the run length, so the next run picks its tile set from the
                // rows still left in the mask.
                rowsLeft -= n;
                n = 0;
                nextTop = bottomY;
                buffer++;
            }
            y++;
        }
        // A run that reaches the bottom row is still open when the loop ends; its top is 20 - n,
        // so with rows 37..39 filled topY is 17.
        if (n > 0) {
            int topY = 20 - n;
            if (skipClearAnimation) {
                resetGame();
            } else {
                layRows(nextTop, topY - 1, buffer, rowsLeft, clearTimes[n - 1]);
                placeRow(n, topY);
            }
        }
    }

    /**
     * Each effect is torn down only when its track is still running. The board always returns to
     * phase 0 with restored cells.
     */
    private void clearRows() {
        // Runs while phase is still 1, because releaseTracks only invalidates buffers in phase 1
        // and phase is cleared below.
        releaseTracks();

        if (!bonusLayer.isStopped()) {
            rowBuffer.reset();
            App.finishAnimator(bonusLayer);
            // Detaching with null and the codes placeRow used, 7 for cursor tracks and 5 for row
            // tracks, releases the one-row effect's tracks.
            for (int i = 0; i < 3; i++) slotsA[i].attach(null, 7);
            resetSlots(slotsB, 2, 5);
        }
        if (!leftTrack.isStopped()) {
            gridRow.setVisible(false);
            App.finishAnimator(leftTrack);
            for (int i = 0; i < 4; i++) slotsC[i].attach(null, 7);
            resetSlots(slotsD, 2, 5);
        }
        if (!cursorTrack.isStopped()) {
            rightBuffer.setVisible(false);
            flashLayer.setVisible(false);
            App.finishAnimatorAt(cursorTrack, -1);
            resetSlots(slotsE, 3, 5);
        }
        if (!rowTrack.isStopped()) {
            bottomBuffer.setVisible(false);
            rowTrack.reset();
            // Code 102 matches the one bindSlots used for slotsF in the four-row case.
            resetSlots(slotsF, 4, 102);
        }
        if (!clearTrack.isStopped()) {
            for (int i = 0; i < 2; i++) {
                // After the first clearSlot finishes clearTrack, a second call skips the finish
                // but still removes its track and returns its rows.
                if (clearTrack.contains(bufferTracks[i])) clearSlot(i);
            }
        }
        phase       = 0;
        // Restoring every row after the teardown leaves the same display whichever effects ran.
        resetCells();
        state.dirty = false;
    }

    private void releaseTracks() {
        // Called at the start of clearRows and after each busy command; outside phase 1 it does
        // nothing.
        if (phase == 1) {
            if (!bonusLayer.isStopped()) rowBuffer.invalidate();
            if (!cursorTrack.isStopped())  rightBuffer.invalidate();
            if (!rowTrack.isStopped())   bottomBuffer.invalidate();
        }
    }

    private void finishPhaseTwo() {
        phase = 0;
        finishLayer.setVisible(false);
        // Finishing at 333 matches the time checkPhase waits for; both buffers then hand their
        // rows back to this layer.
        App.finishAnimatorAt(timeTrack, 333);
        dropSlot(0);
        dropSlot(1);
        state.dirty = false;
    }

    /**
     * Sets the buffer bounds from rows[top] before the loop, so each row's new y is relative to
     * the updated buffer. With top 5, bottom 7 and cellSize 16, the buffer is 48 high.
     */
    private void layRows(int top, int bottom, int buffer) {
        backBuffers[buffer].setBounds(rows[top].x, rows[top].y, rows[top].width, (short) (cellSize * (bottom - top + 1)));
        for (int i = top; i <= bottom; i++) {
            rows[i].setParent(backBuffers[buffer]);
            // The row keeps its place on screen: a row at y 80 in a buffer at y 64 gets y 16, and
            // its x becomes 0 because the buffer takes rows[top].x.
            rows[i].setPosition((short) 0, (short) (rows[i].y - backBuffers[buffer].y));
        }
    }

    /**
     * An empty span (bottom < top) is skipped, which happens when a run starts at the top row or
     * directly follows the previous run.
     */
    private void layRows(int top, int bottom, int buffer, int rowsLeft, int clearTime) {
        if (bottom >= top) {
            SaveReader scratch = TileManager.instance().getLayerLoaded((byte) 19, false);
            layRows(top, bottom, buffer);
            // The tile set is chosen by the remaining row count rowsLeft, counted from 0xA8.
            short[] tiles = AdaptiveFilter.asShortArray(scratch.getValue(rowsLeft + 0xA8 - 1));
            // rowsLeft is at least 1 here, so the index is at least 0xA8; rowsLeft 3 reads index
            // 0xAA.
            bufferTracks[buffer].keyframes = tiles;
            bufferTracks[buffer].setActive(true);
            bufferTracks[buffer].setActive(false);
            // The range starts at clearTime - 640 and spans 840, so a clearTime of 0x224 (548)
            // starts it at -92.
            clearTrack.addRange(bufferTracks[buffer], clearTime - 640, 840);
            App.activateAnimator(clearTrack);
            // With clearTime 0xa6 (166), topMark becomes at least 366, and phase 1 waits for
            // clearTrack to reach it.
            int cap = clearTime + 200;
            if (cap > topMark) topMark = cap;
        }
    }

    private void placeFalling(Tetromino2 p) {
        // Puts a dust sprite on each visible block of the landed piece.
        for (int i = 0; i < 4; i++) {
            // Converts the block's board row to a visible row: a block at board row 25 lands on
            // row 5, and rows above 20 come out negative.
            int row = p.y + p.getOffsetY(i) - 20;
            int cellFlags = p.getCell(i, p.rotation);
            // A block whose cell flags carry bit 8, or that sits above board row 20, gets no dust.
            if ((cellFlags & 8) != 0 || row < 0) {
                dustSprites[i].setVisible(false);
            } else {
                int col = p.x + p.getOffsetX(i);
                Widget cell  = rows[row].getCell(col);
                ShapeSprite dust = dustSprites[i];
                // A cell's x is relative to its row, so the row's x is added; y is the row's y
                // plus the cell's y, minus getParamE.
                short x  = (short) (cell.x + rows[row].x);
                short cellY = cell.y;
                dust.setPosition(x, (short) (rows[row].y + cellY - GameAccess.getLayout().getParamE()));
                dust.setShape(pieceImages[p.getType()]);
                dust.setVisible(true);
                fxTracks[i].setActive(true);
                fxTracks[i].setActive(false);
            }
        }
    }

    private void setCellLocked(boolean locked, int row, int col) {
        Widget cell =  rows[row].getCell(col);
        short cellX; short cellY;
        // Locking moves the cell from its row into this board and converts it to board
        // coordinates; unlocking reverses it. A cell at x 32 in a row at x 8 becomes 40 and
        // returns to 32, as long as the row has not moved in between.
        if (locked) {
            cell.setParent(this);
            cellX = cell.x;
            cellY = cell.y;
            cell.setPosition((short) (cellX + rows[row].x), (short) (cellY + rows[row].y));
        } else {
            cell.setParent(rows[row]);
            cellX = cell.x;
            cellY = cell.y;
            cell.setPosition((short) (cellX - rows[row].x), (short) (cellY - rows[row].y));
        }
    }

    /**
     * Only occupied cells right below a block, in a visible row, are moved. Undoing needs the same
     * piece, which is why endRound passes heldPiece.
     */
    private void moveCellsBelow(boolean locked, Tetromino2 p) {
        // Moves the board cell below each block onto this layer (locked) or back into its row.
        int i = 0;
        while (i < 4) {
            int col = p.x + p.getOffsetX(i);
            int row = p.y + p.getOffsetY(i);
            // The row + 1 >= 40 test stops the bottom board row from reading below the board; a
            // block at row 25 checks row 26, shown as visible row 6.
            if (!(row + 1 >= 40) && state.isOccupied(col, row + 1)) {
                int belowRow = row + 1;
                int visibleRow = belowRow - 20;
                if (visibleRow >= 0) {
                    setCellLocked(locked, visibleRow, col);
                    ShortLayer track = slotsG[i];
                    // slotsG[i] follows the lifted cell while locked and is detached on unlock.
                    track.attach(locked ? rows[visibleRow].getCell(col) : (Widget) null);
                }
            }
            i++;
        }
    }

    /**
     * Detaches the first count tracks with the same code bindSlots used to attach them.
     */
    private void resetSlots(ShortLayer[] slots, int count, int code) {
        for (int i = 0; i < count; i++) slots[i].attach(null, code);
    }

    /**
     * Track first + i follows row firstRow + i; placeRow passes first = 1 to put an appended
     * single row on slotsB[1].
     */
    private void bindSlots(ShortLayer[] slots, int first, int firstRow, int count, int code) {
        for (int i = 0; i < count; i++)
            slots[first + i].attach(rows[firstRow + i], code);
    }

    /**
     * Starts phase 1 with the effect that matches run length n, placed at the visible row. A
     * run length outside 1..4 sets the phase but starts no effect.
     */
    private void placeRow(int n, int row) {
        // top is the run's y in this board's coordinates: row 12 at cellSize 16 gives 192.
        int top = cellSize * row;
        int cursorX = state.cursorX;
        // Converts state.cursorY to a visible row; only the single-row case compares it with row.
        short cursorRow = (short) (state.cursorY - 20);
        phase = 1;
        switch (n) {
            case 1: {
                int y;
                int v;
                if (bonusLayer.isStopped()) {
                    rowBuffer.reset();
                    rowBuffer.setPosition(rowBuffer.x, (short) top);
                    y = 0;
                    v = 0;
                } else {
                    // When bonusLayer is still running, the row is appended v cells below
                    // rowBuffer's current y. With a y of 160, a top of 192 and cellSize 16, v is 2.
                    v = (top - rowBuffer.y) / cellSize;
                    // With y = 1, bindSlots uses slotsB[1] for the appended row.
                    y = 1;
                }
                if (state.hasCursor()) {
                    // Three cursor tracks when the cursor is on the cleared row, otherwise one
                    // track on the cursor column.
                    if (cursorRow == row) {
                        // Children cursorX - 1 to cursorX + 1 cover the cursor column and its two
                        // neighbours, so cursorX must be at least 1.
                        for (int i = 0; i < 3; i++) {
                            DisplayGroup group = (DisplayGroup) rowBuffer.target;
                            Widget child = group.getChildAt(cursorX + i - 1);
                            ShortLayer track = slotsA[i];
                            track.attach(child, 7);
                        }
                    } else {
                        DisplayGroup group = (DisplayGroup) rowBuffer.target;
                        Widget child = group.getChildAt(cursorX);
                        ShortLayer track = slotsA[0];
                        track.attach(child, 7);
                    }
                }
                applyPalette((DisplayGroup) rowBuffer.target);
                bindSlots(slotsB, y, row, n, 5);
                // One offset per row, starting v rows below the buffer's top.
                for (int i = 0; i < n; i++) {
                    rowBuffer.addOffset(ShortPair.of((short) 0, (short) ((i + v) * cellSize)));
                }
                App.activateAnimator(bonusLayer);
                break;
            }
            case 2: {
                gridRow.reset();
                gridRow.setPosition(gridRow.x, (short) top);
                gridRow.setVisible(true);
                // Unlike case 1, the two-row case attaches its four cursor tracks whenever a
                // cursor exists, whatever row it is on.
                if (state.hasCursor()) {
                    for (int i = 0; i < 3; i++) {
                        DisplayGroup group = gridRow;
                        Widget child = group.getChildAt(cursorX + i - 1);
                        ShortLayer track = slotsC[i];
                        track.attach(child, 7);
                    }
                    DisplayGroup group = gridRow;
                    Widget child = group.getChildAt(cursorX + 10);
                    ShortLayer track = slotsC[3];
                    track.attach(child, 7);
                }
                applyPalette(gridRow);
                bindSlots(slotsD, 0, row, n, 5);
                App.activateAnimator(leftTrack);
                break;
            }
            // The three- and four-row cases attach no cursor tracks.
            case 3: {
                rightBuffer.reset();
                rightBuffer.setPosition(rightBuffer.x, (short) top);
                rightBuffer.setVisible(true);
                flashLayer.setVisible(true);
                flashLayer.setPosition(flashLayer.x, (short) top);
                applyPalette((DisplayGroup) rightBuffer.target);
                bindSlots(slotsE, 0, row, n, 5);
                App.activateAnimator(cursorTrack);
                break;
            }
            case 4: {
                bottomBuffer.reset();
                bottomBuffer.setPosition(bottomBuffer.x, (short) top);
                bottomBuffer.setVisible(true);
                applyPalette((DisplayGroup) bottomBuffer.target);
                bindSlots(slotsF, 0, row, n, 102);
                App.activateAnimator(rowTrack);
                App.activateAnimator(flashTrack);
                break;
            }
        }
    }

    private void applyPalette(DisplayGroup layer) {
        // Pick the frame set the layer's sprites use.
        SaveReader scratch = TileManager.instance().getLayerLoaded((byte) 19, false);
        // state.backToBack selects resource 134, otherwise 133.
        BlockSource frames = state.backToBack ? BlockSource.fromObject(scratch.getValue(134)) : BlockSource.fromObject(scratch.getValue(133));
        // Walks the child list through next; every child must be an AnimatedSprite or the cast
        // throws ClassCastException.
        for (Widget child = layer.getChildAt(0); child != null; child = child.next) {
            ((AnimatedSprite) child).setFrameSet(frames);
        }
    }

    private void onTickA(int dt) {
        // The first command 5 opens a window, resets hitCounter and restores the rows; later calls
        // add dt and close it at 300, so with dt 16 the 19th call after opening (304) ends it.
        if (softDropping) {
            // Inside the window, dirty is set again if it was cleared and rows are clearable or
            // state.count is above 0.
            if (!state.dirty && (hasClearable() || hasPieces())) state.dirty = true;
            hitCounter += dt;
            if (hitCounter >= 300) softDropping = false;
        } else {
            softDropping = true;
            hitCounter = 0;
            resetCells();
        }
    }

    private void onTickB(int dt) {
        // Command 6 outside demo mode opens a window only when rows are clearable and otherwise
        // clears dirty; the window closes once dropCounter reaches 300.
        if (lockActive) {
            if (!state.dirty && hasPieces()) state.dirty = true;
            dropCounter += dt;
            if (dropCounter >= 300) lockActive = false;
        } else {
            state.dirty = false;
            if (hasClearable()) {
                lockActive = true;
                dropCounter = 0;
                resetCells();
            }
        }
    }

    /**
     * clearTrack is finished and topMark cleared only when the track is still running. The sprite
     * is detached in either case.
     */
    private void clearSlot(int i) {
        if (!clearTrack.isStopped()) {
            App.finishAnimator(clearTrack);
            topMark = 0;
        }
        clearTrack.removeChild(bufferTracks[i]);
        dropSlot(i);
    }

    private void dropSlot(int buffer) {
        // Moves every child of the back buffer back onto this layer, keeping its position.
        int n = backBuffers[buffer].countChildren();
        // n is read once because each step moves child 0 out of the buffer, so the loop takes the
        // new first child each time.
        for (int k = 0; k < n; k++) {
            Widget child = backBuffers[buffer].getChildAt(0);
            child.setParent(this);
            // Only the buffer's x is used, since layRows set each row's x to 0; a child at y 16 in
            // a buffer at y 80 returns to y 96.
            child.setPosition((short) backBuffers[buffer].x, (short) (backBuffers[buffer].y + child.y));
        }
    }

    private void resetGame() {
        // Used at construction and, with skipClearAnimation set, for each run scanRows finds.
        resetCells();
    }

    public final void onCommand(int cmd, int dt) {
        // While busy, command 2 marks a pause request and a later command 3 cancels the round;
        // after that the stored mode is dispatched in place of the incoming code, so a command 5
        // arriving in mode 6 runs as 6.
        if (isBusy()) {
            if (cmd == 2) pauseRequested = true;
            else if (cmd == 3 && pauseRequested) {
                cancelRound();
                pauseRequested = false;
                // After cancelling, mode 3 is dispatched, which no branch handles, so in demo mode
                // only checkPhase runs.
                mode = cmd;
            }
            cmd = mode;
        } else {
            // When idle, the incoming code becomes the mode and any pending pause request is
            // dropped.
            mode = cmd;
            pauseRequested = false;
        }
        if (demo) {
            if (cmd == 5) onTickA(dt);
            else if (cmd == 6) onPhaseOne();
            else if (cmd ==  7) onPhaseZero();
            // Runs after every demo command, so a phase ends on the first command after its tracks
            // pass their times.
            checkPhase();
        } else {
            if (cmd == 5) onTickA(dt);
            else if (cmd == 6) onTickB(dt);
            else if (cmd == 7) tickIdle();
        }
        // Invalidates the running buffers in phase 1 after each busy command.
        if (isBusy()) releaseTracks();
    }

    @Override
    public final void onStateChange(int code, boolean apply, Sprite track) {
        // Event 101 fills cells from the bottom row up to the index carried by track,
        // or stores the current fill index in track.
        if (code != 101) {
            super.onStateChange(code, apply, track);
        } else if (apply) {
            int newCursor = track.getInt();
            // A lower index fills only that cell. With rowCursor 8 and newCursor 11, row 19
            // columns 8 and 9 and row 18 columns 0 and 1 are filled, leaving rowCursor 12;
            // newCursor must stay below 200 so the row index stays at 0 or above.
            if (rowCursor > newCursor) rowCursor = newCursor;
            while (rowCursor <= newCursor) {
                int row = 19 - rowCursor / 10;
                rows[row].setCell(rowCursor % 10, (byte) 7);
                rows[row].setVisible(true);
                rowCursor++;
            }
        } else {
            // Stores the next index to fill, one past the last filled cell.
            track.setInt(rowCursor);
        }
    }

    public final void startRound(Tetromino2 p, int dropDist) {
        phase = 3;
        // Lifts the cells under the piece before storing it; endRound undoes the lift with the
        // same piece.
        moveCellsBelow(true, p);
        heldPiece  = p;

        App.activateAnimator(dropTrack);
        placeFalling(p);

        int dropStyle;
        // Thresholds are checked from getParamH upward; with 30, 120 and 210 for H, G and F, a
        // dropDist of 100 passes 150 to activateAnimatorAt and a dropDist of 300 passes 0.
        if (dropDist <= GameAccess.getLayout().getParamH())     dropStyle = 250;
        else if (dropDist <= GameAccess.getLayout().getParamG()) dropStyle = 150;
        else if (dropDist <= GameAccess.getLayout().getParamF()) dropStyle = 62;
        else                                                  dropStyle = 0;

        App.activateAnimatorAt(pointsTrack, dropStyle);
        state.dirty = true;
    }

    public final boolean isBusy() {
        // Busy while either tick window is open or a phase runs; cancelRound clears all three.
        return softDropping || lockActive || phase != 0;
    }

    /**
     * cancelRound runs first so no phase is still using the tracks when they are released.
     * Afterwards rows holds only nulls.
     */
    @Override
    public final void dispose() {
        if (demo) {
            cancelRound();
            state.dirty = false;
            timeTrack.unregister();
            for (int i = 0; i < 2; i++) bufferTracks[i] = null;
            clearTrack.unregister();
            clearTrack = null;

            rowBuffer.setTarget(null);
            rowBuffer = null;
            bonusLayer.unregister();
            leftTrack.unregister();
            rightBuffer.setTarget(null);
            rightBuffer = null;
            cursorTrack.unregister();
            bottomBuffer.setTarget(null);
            bottomBuffer = null;
            rowTrack.unregister();
            flashTrack.unregister();

            dropTrack.unregister();
            pointsTrack.unregister();
            // The dust sprites were parented to this board in the constructor, so they are
            // detached here.
            for (int i = 0; i < 4; i++) dustSprites[i].setParent(null);
        }
        // Rows are released in both modes, each detached before its own dispose.
        for (int i = 0; i < 20; i++) {
            rows[i].setParent(null);
            rows[i].dispose();
            rows[i] = null;
        }
        super.dispose();
    }

    public final void cancelRound() {
        // Each phase ender sets phase to 0, so with both flags cleared isBusy() returns false
        // afterwards.
        if (phase == 1) clearRows();
        else if (phase == 2) finishPhaseTwo();
        else if (phase == 3) endRound();

        softDropping = false;
        lockActive = false;
    }
}
