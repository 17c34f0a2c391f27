package unnamed;

/**
 * 40 rows, each a BoardSnapshot, over 10 columns. topRow is the top row that may hold cells; 40
 * means the board is empty.
 */
public final class BitBoard {
    static final int ROWS = 40;
    public BoardSnapshot[] rows = new BoardSnapshot[ROWS];
    public int topRow = ROWS;
    public int count;
    public int fullRowMask;

    public int[] heights = new int[10];
    public boolean backToBack;
    public short cursorX;
    public short cursorY;
    public boolean dirty;

    public BitBoard() {
        super();
        this.cursorX = -1;
        this.cursorY = -1;
        this.topRow = ROWS;
        int i = 0;
        do {
            this.rows[i] = new BoardSnapshot();
            ++i;
        } while (i < ROWS);
        int j = 0;
        do {
            this.heights[j] = 0;
            ++j;
        } while (j < 10);
    }

    /**
     * Bit i of mask stands for row i + 16, so only rows 16 to 39 can be counted. The do-while
     * checks at least one bit even when start equals end. Example: mask 0b101 gives rows 16 and
     * 18, so 2.
     */
    private static int countBits(int mask, int start, int endExclusive) {
        int result = 0;
        int i = start - 16;
        int end = endExclusive - 16;
        do {
            if ((1 << i & mask) != 0) {
                ++result;
            }
            ++i;
        } while (i < end);
        return result;
    }

    private static int countRowsFrom(int mask, int startRow) {
        return countBits(mask, startRow, ROWS);
    }

    public static int countRows(int mask) {
        return countRowsFrom(mask, 16);
    }

    public static boolean isRowSet(int mask, int row) {
        if (row < 16) {
            return false;
        }
        return (1 << row - 16 & mask) != 0;
    }

    public boolean hasFullRow() {
        for (int i = this.topRow; i < ROWS; i++) {
            if (this.rows[i].isFull()) {
                return true;
            }
        }
        return false;
    }


    public boolean isOccupied(final int column, final int row) {
        return this.rows[row].isOccupied(column);
    }

    public boolean testMask(final int mask, final int column, final int row) {
        return this.rows[row].hasMask(mask << column);
    }

    public void setCursor(final short cursorX, final short cursorY) {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }


    public void clearCursor() {
        this.setCursor((short) (-1), (short) (-1));
    }

    public boolean hasCursor() {
        return this.cursorX != -1 || this.cursorY != -1;
    }

    /**
     * Each row with isFull() adds bit (row - 16); rows above 16 are counted as full but leave no
     * bit. The scan goes top down, so dropping row i only shifts rows already checked.
     */
    public int collectFull(final boolean drop) {
        int n = 0;
        for (int i = this.topRow; i < ROWS; i++) {
            if (this.rows[i].isFull()) {
                if (drop) {
                    this.dropRow(i);
                }
                final int shift = i - 16;
                if (shift >= 0) {
                    n |= 1 << shift;
                }
            }
        }
        this.count = 0;
        this.fullRowMask = n;
        return n;
    }

    /**
     * After the shift, topRow moves down one row and all heights are rebuilt. The cleared row
     * gets state bits 2 and the row below it gets bits 8.
     */
    private void dropRow(final int row) {
        // Shift every row above `row` DOWN into it (lines disappear);
        // the freed top row is cleared.
        for (int j = row; j > 0; j--) {
            this.rows[j].copyFrom(this.rows[j - 1]);
        }
        this.rows[0].reset();
        ++this.topRow;
        this.resetHeights();
        this.rows[row].clearStateBits((byte) 2);
        if (row < 39) {
            this.rows[row + 1].clearStateBits((byte)8);
        }
    }

    private void resetHeights() {
        int c = 0;
        if (0 < 10) {
            do {
                this.updateHeight(c, this.topRow);
            } while (++c < 10);
        }
    }
    private void updateHeight(int column, int startRow) {
        this.heights[column] = 0;
        for (int row = startRow; row < ROWS; ++row) {
            if (this.rows[row].isOccupied(column)) {
                this.heights[column] = ROWS - row;
                return;
            }
        }
    }


    /**
     * Only raises a height and lifts topRow; lowering happens only through dropRow.
     */
    public void setHeightAt(int column, int row) {
        final int height = ROWS - row;
        if (height > this.heights[column]) {
            this.heights[column] = height;
            if (row < this.topRow) {
                this.topRow = row;
            }
        }
    }
    public BoardSnapshot row(int i) {
        return rows[i];
    }

    public byte getValue(int column, int row) {
        return rows[row].getValue(column);
    }

    public final BoardSnapshot getRow(int i) {
        return this.rows[i];
    }
}
