/*
 * An abstract falling four-cell piece on a BitBoard. It holds four cell offsets (xs, ys) around a
 * pivot (x, y), a rotation from 0 to 3, and link flags for each cell. create picks a subclass by
 * kind and derives the link flags from the offsets; subclasses decide through canMove and canFall
 * whether a move fits. Rotation tries five kick offsets from kickTable, which update loads from
 * layer 29 once that layer is ready, so rotating needs an earlier update after loading. place
 * writes the cells into the grid and reports whether every cell lies in rows 0-19.
 */
package unnamed;

public abstract class Tetromino2 extends Component {

    public int[] xs		 = new int[4];
    public int[] ys		 = new int[4];
    public short x;
    public short y;
    public int rotation;
    public byte[] cells		 = new byte[4];
    public IntList kickTable;
    public BitBoard grid	= null;
    public Tetromino2 next = null;
    public boolean placed;
    public boolean softDropping;

    public Tetromino2(BitBoard grid) {
        this.grid		= grid;
        this.rotation	= 0;
        this.softDropping		= false;
        // Registered so that update can fetch the kick table; update unregisters once layer 29 is
        // loaded.
        register();
        // Requests layer 29, which getKickTable later reads.
        TileManager.instance().getLayer((byte) 29);
        spawn();
        resetRotation();
    }

    public static Tetromino2 create(int kind, BitBoard grid) {
        Tetromino2 p	= null;

        switch (kind) {
        case 0:
            p		= new Tetromino(grid);
            break;

        case 1:
            p		= new JPiece(grid);
            break;

        case 2:
            p		= new Mover(grid);
            break;

        case 3:
            p		= new Tromino(grid);
            break;

        case 4:
            p		= new TetrominoS(grid);
            break;

        case 5:
            p		= new TetrominoJ(grid);
            break;

        case 6:
            p		= new TPiece(grid);
            break;

        default:
            break;
        }

        // computeCells reads xs and ys, so it runs only after the subclass constructor has
        // finished.
        p.computeCells();
        return p;
    }

    public static void copyState(Tetromino2 dest, Tetromino2 src, BitBoard grid) {
        dest.copyFrom(src);
        // A null grid keeps the source piece's grid.
        dest.grid	= grid == null ? src.grid : grid;
    }

    public static boolean inRange(int x, int y) {
        return x >= 0 && x < 4 && y >= 0 && y < 4;
    }

    public static boolean isRowOnBoard(short y) {
        // Rows up to 39 count as on the board; no lower bound is checked.
        return y < 40;
    }

    public static IntList getKickTable(int index) {
        return IntList.cast(TileManager.instance().getLayerLoaded((byte) 29, false).getValue(index));
    }

    public abstract byte getType();

    public final int getOffsetX(int cellIndex) {
        int ret = 0;

        // Each rotation step turns the offset a quarter turn: (x, y) becomes (-y, x), then (-x,
        // -y), then (y, -x). For example, offset (1, 0) at rotation 1 gives x 0 and y 1.
        switch (rotation) {
        case 0:
            ret	= xs[cellIndex];
            break;

        case 1:
            ret	= -ys[cellIndex];
            break;

        case 2:
            ret	= -xs[cellIndex];
            break;

        case 3:
            ret	= ys[cellIndex];
            break;

        default:
            break;
        }

        return ret;
    }

    public final Tetromino2 detach(BitBoard newGrid) {
        this.grid = newGrid;
        spawn();
        resetRotation();

        // Hands back the queued next piece and clears the link, leaving this piece reset at spawn
        // on the new grid.
        Tetromino2 n	= this.next;
        this.next	= null;
        return n;
    }

    public final void copyFrom(Tetromino2 other) {
        this.rotation	= other.rotation;
        this.x			= other.x;
        this.y			= other.y;

        for (int i = 0; i < 4; ++i) {
            this.xs[i]		= other.xs[i];
            this.ys[i]		= other.ys[i];
            this.cells[i]	= other.cells[i];
        }
    }

    public final void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
    }

    public abstract boolean canMove(int dx, int dy, int rotation);

    /**
     * left moves toward smaller x (dx -1).
     */
    public final boolean move(boolean left) {
        int dx	= (left ? (-1) : 1);
        boolean moved	= canMove(dx, 0, rotation);
        if (moved) {
            this.x		+= dx;
        }

        return moved;
    }

    public final byte getCell(int cellIndex, int rotationIndex) {
        // computeCells stores bits 7-4 as a copy of bits 3-0, so shifting by rotationIndex and
        // masking to 4 bits rotates the link bits cyclically. For example, a cell linked only
        // upward (0x88) reads 0x4 at rotation 1.
        return ((byte) ((cells[cellIndex] >> rotationIndex) & 0xF));
    }

    public final int getOffsetY(int cellIndex) {
        int p	= 0;

        // Gives the y part of the same quarter-turn rotation used by getOffsetX.
        switch (rotation) {
        case 0:
            p		= ys[cellIndex];
            break;

        case 1:
            p		= xs[cellIndex];
            break;

        case 2:
            p		= -ys[cellIndex];
            break;

        case 3:
            p		= -xs[cellIndex];
            break;

        default:
            break;
        }

        return p;
    }

    public abstract boolean canFall();

    public final boolean rotate(boolean clockwise) {
        // Rotation wraps around: clockwise from 3 goes to 0, and counter-clockwise from 0 goes to
        // 3.
        return clockwise
               ? tryRotate(rotation < 3 ? (rotation + 1) : 0)
               : tryRotate(rotation > 0 ? (rotation - 1) : 3);
    }

    public abstract int getKind();

    /**
     * kickTable holds five (x, y) kick pairs per rotation; e.g. rotation 1, test 2 reads entries 14
     * and 15. It stays null until update finds layer 29 loaded.
     */
    public final int getKickX(int testIndex, int rotation) {
        return kickTable.get((rotation * 5 + testIndex) * 2);
    }

    public final int getKickY(int testIndex, int rotation) {
        return kickTable.get((rotation * 5 + testIndex) * 2 + 1);
    }

    public boolean tryRotate(int rotation) {
        boolean ret = false;

        // Try each of the five kick offsets until one fits
        for (int i = 0; i < 5; ++i) {
            int fromX = getKickX(i, this.rotation);
            int fromY = getKickY(i, this.rotation);
            int toX = getKickX(i, rotation);
            int toY = getKickY(i, rotation);
            // The shift is the difference between the current and target rotation's entries for
            // the same test.
            int rx	= fromX - toX;
            int ry	= fromY - toY;

            if (canMove(rx, ry, rotation)) {
                this.rotation	= rotation;
                this.x			+= rx;
                this.y			+= ry;
                ret = true;
                break;
            }
        }

        // If all five tests fail, it returns false and leaves position and rotation unchanged.
        return ret;
    }

    /**
     * Moves down one row (y grows) only when canFall allows it.
     */
    public final boolean step() {
        boolean ret = false;

        if (canFall()) {
            ++this.y;
            ret = true;
        }

        return ret;
    }

    public final void resetRotation() {
        rotation = 0;
    }

    @Override
    public final void update(int tcnt, int dt) {
        if (TileManager.instance().isLoaded((byte) 29)) {
            unregister();
            // Kind 0 uses table 1; every other kind uses table 0.
            kickTable	= getKickTable(getKind() == 0 ? 1 : 0);
        }
    }

    public final boolean place() {
        boolean hidden	= true;
        // placed is set before writing, whatever the result.
        placed		= true;

        for (int i = 0; i < 4; ++i) {
            int gx	= this.x + getOffsetX(i);
            int gy	= this.y + getOffsetY(i);
            byte links = getCell(i, rotation);
            // Stores the piece type and the rotated link flags in the cell, then passes the cell's
            // position to grid.setHeightAt.
            grid.getRow(gy).setCell(gx, getType(), links);
            grid.setHeightAt(gx, gy);

            // Any cell at row 20 or beyond clears hidden, so true means the whole piece lies in
            // rows 0-19.
            if (gy >= 20) {
                hidden = false;
            }
        }

        return hidden;
    }

    public final void spawn() {
        // The pivot starts at (4, 19), in row 19, inside the rows that place reports as hidden.
        this.x		= 4;
        this.y		= 19;
        this.softDropping	= false;
        this.placed	= false;
    }

    public final boolean isDetached() {
        return next == null;
    }

    public final void computeCells() {
        // A 4×4 occupancy grid with offsets shifted by 1, so each offset must lie in -1..2.
        boolean[][] c	= new boolean[4][4];

        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                c[i][j] = false;
            }
        }

        for (int i = 0; i < 4; ++i) {
            c[xs[i] + 1][ys[i] + 1] = true;
        }

        // Each cell gets one flag pair per occupied neighbour (up, right, down, left)
        for (int i = 0; i < 4; ++i) {
            int px		= xs[i] + 1;
            int py		= ys[i] + 1;
            byte flags	= 0;

            // The empty branches fall through; only an occupied neighbour inside the grid sets its
            // pair of bits.
            if (!inRange(px, py - 1) || !c[px][py - 1]) {
            }
            else {
                flags	|= (1 << 7) | (1 << 3);
            }

            if (!inRange(px + 1, py) || !c[px + 1][py]) {
            }
            else {
                flags	|= (1 << 6) | (1 << 2);
            }

            if (!inRange(px, py + 1) || !c[px][py + 1]) {
            }
            else {
                flags	|= (1 << 5) | (1 << 1);
            }

            if (!inRange(px - 1, py) || !c[px - 1][py]) {
            }
            else {
                flags	|= (1 << 4) | (1 << 0);
            }

            cells[i]	= flags;
        }
    }
}
