/*
 * Animates two pools of particle positions inside a full-screen, clipped group. startCellFill
 * places ten cells per cleared row and holds them hidden for 600 ms. They then fall for 2000 ms
 * along the fallDistance curve before clearCells hides them. spawnBurst adds five piece particles
 * that fall for 400 ms before clearBursts hides them. register starts per-frame updates, and each
 * clear method unregisters only when the other pool is empty. loadPieces must run before
 * startCellFill, which looks up sprites by cell value.
 */
package unnamed;

public final class ParticleSystem extends DisplayGroup {
    public SpriteSet[] sprites;
    public FixedPosition[] cells;
    /**
     * Twenty burst slots with five used per spawnBurst, so at most four bursts can run before
     * clearBursts resets burstCount.
     */
    public FixedPosition[] bursts;
    /**
     * Cells in use, ten per row, so at most four rows fit the 40 slots.
     */
    public int activeCells;
    public int burstCount;
    public int gravity;
    public int columnSpacing;
    /**
     * animTime and burstTime count milliseconds since the cells were revealed and since the latest
     * burst started.
     */
    public int animTime;
    public int burstTime;
    public int burstSpacing;
    public short originX;
    public short originY;
    public int cellSize;
    public int holdTime;

    public ParticleSystem(short posX, short posY, short size, SpriteSet pieces) {
        super();
        // Indexed by the cell value read from the board, so getValue must return 0 to 7.
        this.sprites = new SpriteSet[8];
        this.cells = new FixedPosition[40];
        this.bursts = new FixedPosition[20];
        // gravity, columnSpacing and burstSpacing are fixed-point values that FixedMath.ofRaw
        // makes from layout parameters.
        this.gravity = FixedMath.ofRaw(GameAccess.getLayout().getClockRate());
        this.columnSpacing = FixedMath.ofRaw(GameAccess.getLayout().getParamY());
        this.burstSpacing = FixedMath.ofRaw(GameAccess.getLayout().getParamT());
        this.originX = posX;
        this.originY = posY;
        this.cellSize = size;
        // Covers the whole screen with clipping, so particles are cut off at the screen edges.
        this.setBounds((short) 0, (short) 0, (short) GameAccess.getLayout().getScreenWidth(), (short) GameAccess.getLayout().getScreenHeight());
        this.clipEnabled = true;

        for(int i = 0; i < 40; ++i) {
            // Cells start with no sprite; startCellFill gives each one its sprite.
            this.cells[i] = new FixedPosition(null);
            this.cells[i].setParent(this);
        }

        for(int i = 0; i < 20; ++i) {
            this.bursts[i] = new FixedPosition(pieces);
            this.bursts[i].setParent(this);
        }
    }

    private static App screen() {
        return App.getInstance();
    }

    // Fixed-point fall over the elapsed time, scaled by gravity.
    private int fallDistance(int t) {
        // The scaled time is multiplied by itself, so the curve grows with the square of t before
        // gravity scales it.
        int elapsed = FixedMath.fromIntShifted(t, 16);
        int scale = FixedMath.shiftRightFixed(10, elapsed);
        scale = FixedMath.identity(scale);
        int index = FixedMath.mulShift(scale, 16, scale);
        index = FixedMath.identity(index);
        index = FixedMath.mulShift(index, 16, this.gravity);
        return FixedMath.shiftRightFixed(1, index);
    }

    private static ChargeState boardState() {
        return screen().getBoardState();
    }

    public final void clearCells() {
        // Unregisters only if no burst is running, so bursts keep updating.
        if(this.burstCount == 0) {
            this.unregister();
        }

        int i = 0;

        while(true) {
            if(i >= this.activeCells) {
                this.activeCells = 0;
                return;
            }

            this.cells[i].setVisible(false);
            ++i;
        }
    }

    public final void spawnBurst(int col, int row, int count) {
        // Restarts the shared burst clock, so bursts already in flight restart their fall curve
        // too.
        this.burstTime = 0;
        FixedMath.zeroRaw();
        FixedMath.zeroRaw();
        int velocityY = 0;
        int velocityX = 0;
        short x = (short) (this.originX + col * this.cellSize);
        // Rows are offset by 20. With originY 10, cellSize 8 and row 22, y is 10 + 2 * 8 = 26.
        short y = (short) (this.originY + (row - 20) * this.cellSize);

        int i = 0;

        while(true) {
            if(i >= 5) {
                this.register();
                return;
            }

            // The vertical speed is the negated random value between 0 and paramS, and the
            // horizontal speed a random value between 0 and paramP.
            velocityY = -MathUtil.randomShort((short) 0, (short) GameAccess.getLayout().getParamS());
            velocityX = MathUtil.randomShort((short) 0, (short) GameAccess.getLayout().getParamP());
            velocityY = FixedMath.fromIntShifted(velocityY, 16);
            velocityX = FixedMath.fromIntShifted(velocityX, 16);
            // Even pieces get the negated horizontal velocity, which spreads the five pieces in
            // both directions.
            if((i & 1) == 0) {
                velocityX = FixedMath.negate(velocityX);
            }

            int scaledCount = FixedMath.fromIntShifted(count, 16);
            // paramQ is divided by count, so count must not be 0, and a larger count slows the
            // horizontal spread.
            int speed = FixedMath.divide(FixedMath.fromIntShifted(GameAccess.getLayout().getParamQ(), 16), 16, scaledCount);
            speed = FixedMath.identity(speed);
            speed = FixedMath.mulShift(speed, 16, velocityX);
            // The horizontal spread is the integer part of i times burstSpacing, added to the column
            // position.
            this.bursts[this.burstCount].start((short)(FixedMath.shiftRightRaw(16, FixedMath.multiply(i, this.burstSpacing)) + x), y, speed, velocityY);
            this.bursts[this.burstCount].setVisible(true);
            ++this.burstCount;
            ++i;
        }
    }

    public final void loadPieces(SaveReader reader) {
        for(int i = 0; i < 8; ++i) {
            // Sprites for cell values 0 to 7 are read from values 184 to 191.
            this.sprites[i] = SpriteSet.cast(reader.getValue(i + 184));
        }
    }

    public final void startCellFill(int cellCount) {
        // Starting a fill while cells are active hides the earlier ones first.
        if(this.activeCells != 0) {
            this.clearCells();
        }

        this.activeCells = cellCount * 10;
        this.animTime = 0;
        ChargeState chargeState = boardState();
        TetrisGame game = chargeState.getGame();
        BitBoard grid = game.grid;
        // Rows are found by scanning up from topRow for rows set in fullRowMask. The mask needs at
        // least cellCount set rows there, or the inner search runs past the set rows.
        int bitsA = grid.fullRowMask;
        int i = grid.topRow;
        FixedMath.zeroRaw();
        FixedMath.zeroRaw();
        int index = 0;

        int row = 0;

        while(true) {
            if(row >= cellCount) {
                // Cells stay hidden for the 600 ms hold; update reveals them and starts animTime
                // when the hold runs out.
                this.holdTime = 600;
                this.register();
                return;
            }

            // Advance to the next row the bit mask reports cleared before placing that row's ten
            // cells.
            while(!BitBoard.isRowSet(bitsA, i)) {
                ++i;
            }

            int col = 0;

            while(col < 10) {
                // Each cell gets a random vertical speed from paramX to paramW, negated, and a
                // horizontal one from paramV to paramU.
                int jy = -MathUtil.randomShort((short) GameAccess.getLayout().getParamX(), (short) GameAccess.getLayout().getParamW());
                int jx = MathUtil.randomShort((short) GameAccess.getLayout().getParamV(), (short) GameAccess.getLayout().getParamU());
                jy = FixedMath.fromIntShifted(jy, 16);
                jx = FixedMath.fromIntShifted(jx, 16);
                // Odd cells get the negated horizontal jitter, the opposite parity from spawnBurst.
                if((index & 1) != 0) {
                    jx = FixedMath.negate(jx);
                }

                int offsetX = FixedMath.multiply(col, this.columnSpacing);
                int intX = FixedMath.shiftRightRaw(16, offsetX);
                short x = (short)(this.originX + intX);
                short y = (short)(this.originY + (i - 20) * this.cellSize);
                this.cells[index].start(x, y, jx, jy);
                int cellWidth = this.cellSize;
                // Maps the cell's pixel offset back to a grid column. For example, an offset of
                // 108 with cellSize 10 gives 10, which is clamped to 9.
                int colIndex = intX / cellWidth;
                if(colIndex >= 10) {
                    colIndex = 9;
                }

                byte cell = grid.getValue(colIndex, i);
                // The board's value at that cell picks the sprite, so it must lie from 0 to 7.
                SpriteSet sprite = this.sprites[cell];
                this.cells[index].setSprite(sprite);
                ++index;
                ++col;
            }

            ++i;
            ++row;
        }
    }

    @Override
    public final void update(int frame, int delta) {
        int showCells = 1;
        int r = 0;
        int c = 0;
        if(this.activeCells > 0) {
            if(this.holdTime > 0) {
                // With a delta of 50, the 600 ms hold lasts 12 frames. On the frame it ends, all
                // cells are shown and start moving at once.
                this.holdTime -= delta;
                if(this.holdTime > 0) {
                    showCells = 0;
                }

                if(showCells != 0) {
                    while(true) {
                        if(c >= this.activeCells) {
                            break;
                        }

                        this.cells[c].setVisible(true);
                        ++c;
                    }
                }
            }

            if(showCells != 0) {
                this.animTime += delta;
                // Cells move for 2000 ms of animTime, then clearCells hides them and may
                // unregister.
                if(this.animTime < 2000) {
                    int fall = this.fallDistance(this.animTime);
                    fall = FixedMath.identity(fall);
                    c = 0;

                    while(c < this.activeCells) {
                        FixedPosition particle = this.cells[c];
                        particle.moveTo(fall, this.animTime);
                        ++c;
                    }
                } else {
                    this.clearCells();
                }
            }
        }

        if(this.burstCount > 0) {
            this.burstTime += delta;
            // Bursts move for only 400 ms before clearBursts hides them.
            if(this.burstTime < 400) {
                int fall = this.fallDistance(this.burstTime);
                fall = FixedMath.identity(fall);
                r = 0;

                while(r < this.burstCount) {
                    FixedPosition particle = this.bursts[r];
                    particle.moveTo(fall, this.burstTime);
                    ++r;
                }
            } else {
                this.clearBursts();
            }
        }

    }

    public final void clearBursts() {
        // Unregisters only when no cells are active, the mirror of clearCells.
        if(this.activeCells == 0) {
            this.unregister();
        }

        int i = 0;

        while(true) {
            if(i >= this.burstCount) {
                this.burstCount = 0;
                return;
            }

            this.bursts[i].setVisible(false);
            ++i;
        }
    }
}
