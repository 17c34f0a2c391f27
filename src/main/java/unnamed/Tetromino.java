/*
 * canMove tests a candidate pivot and rotation against the walls, the floor and filled cells.
 * canFall tests only the cells directly below the piece in its current rotation. Rotations 0 and 2
 * are horizontal, spanning columns x-1..x+2 and x-2..x+1. Rotations 1 and 3 are vertical, spanning
 * rows y-1..y+2 and y-2..y+1. The floor is row 39.
 */
package unnamed;

/**
 * The I piece, kind 0: a horizontal bar of four cells in one row, at x offsets -1, 0, 1 and 2
 * from the pivot.
 */
public final class Tetromino extends Tetromino2 {
    public Tetromino(BitBoard grid) {
        super(grid);
        this.xs[0] = 0;
        this.ys[0] = 0;
        this.xs[1] = 1;
        this.ys[1] = 0;
        this.xs[2] = 2;
        this.ys[2] = 0;
        this.xs[3] = -1;
        this.ys[3] = 0;
    }

    @Override
    public final byte getType() {
        return 0;
    }

    @Override
    public final boolean canMove(int dx, int dy, int rotation) {
        BitBoard board = this.grid;
        short newX = (short) (this.x + dx);
        int newY = (short) (this.y + dy);
        switch (rotation) {
            case 0: {
                // The x limits keep all four cells in columns 0..9. Pivot 1 spans 0..3 and pivot
                // 7 spans 6..9. Horizontal footprints use one masked call starting at the leftmost
                // cell.
                if (newX < 1 || newX >= 8 || newY >= 40 || board.testMask(15, newX - 1, newY)) {
                    return false;
                }
                return true;
            }
            case 1: {
                // Vertical bar covering rows y-1..y+2. The limit 38 keeps the bottom cell at row
                // 39 or above: newY 37 passes, newY 38 does not.
                if (newX < 0 || newX >= 10 || newY >= 38 || board.isOccupied(newX, newY - 1) || board.isOccupied(newX, newY) || board.isOccupied(newX, newY + 1) || board.isOccupied(newX, newY + 2)) {
                    return false;
                }
                return true;
            }
            case 2: {
                // The bar is shifted one column left of rotation 0, so the pivot range moves to
                // 2..8.
                if (newX < 2 || newX >= 9 || newY >= 40 || board.testMask(15, newX - 2, newY)) {
                    return false;
                }
                return true;
            }
            case 3: {
                // Covers rows y-2..y+1, so the floor limit is one row lower than for rotation 1.
                if (newX < 0 || newX >= 10 || newY >= 39 || board.isOccupied(newX, newY - 2) || board.isOccupied(newX, newY - 1) || board.isOccupied(newX, newY) || board.isOccupied(newX, newY + 1)) {
                    return false;
                }
                return true;
            }
        }
        return true;
    }

    @Override
    public final boolean canFall() {
        BitBoard board = this.grid;
        short x = this.x;
        int y = this.y;
        switch (this.rotation) {
            case 0:
                // A horizontal bar at row 39 rests on the floor. Otherwise all four cells of the
                // row below are tested at once.
                if (y >= 39 || board.testMask(15, x - 1, y + 1)) {
                    return false;
                }
                return true;
            case 1:
                // Only the cell below the bottom end needs testing, since the rest of the column
                // is the piece itself. y 37 puts that end on row 39.
                if (y >= 37 || board.isOccupied(x, y + 3)) {
                    return false;
                }
                return true;
            case 2:
                if (y >= 39 || board.testMask(15, x - 2, y + 1)) {
                    return false;
                }
                return true;
            case 3:
                // The bottom cell is at y+1, so the cell checked is y+2.
                if (y >= 38 || board.isOccupied(x, y + 2)) {
                    return false;
                }
                return true;
        }
        return true;
    }

    @Override
    public final int getKind() {
        return 0;
    }
}
