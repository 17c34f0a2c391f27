/*
 * Checks moves and falls of a four-cell piece on a BitBoard, with a hand-written test for each
 * rotation 0 to 3. testMask(m, col, row) shifts m by col, so 7 covers three adjacent columns
 * starting at col and 3 covers two. Column and row bounds are tested before any board read.
 */
package unnamed;

/**
 * The L piece, kind 2: four cells at (0,0), (1,0), (-1,0) and (1,-1) relative to the pivot.
 */
public final class Mover extends Tetromino2 {
    public Mover(final BitBoard grid) {
        super(grid);
        this.xs[0] = 0;
        this.ys[0] = 0;
        this.xs[1] = 1;
        this.ys[1] = 0;
        this.xs[2] = -1;
        this.ys[2] = 0;
        this.xs[3] = 1;
        this.ys[3] = -1;
    }

    // Checks the board cells the piece would occupy after moving by (dx, dy) in the given rotation.
    @Override
    public final boolean canMove(final int dx, final int dy, final int rot) {
        // For rotation 0 with newX = 1, testMask(7, 0, newY) covers columns 0 to 2 in row newY,
        // and isOccupied(2, newY - 1) covers the upper-right cell.
        final BitBoard board = this.grid;
        final short newX = (short) (this.x + dx);
        final short newY = (short) (this.y + dy);
        // A rotation outside 0 to 3 matches no case and is accepted.
        switch (rot) {
            case 0: {
                if ((newX < 1) || (newX >= 9) || (newY > 39) || board.isOccupied(newX + 1, newY - 1) || board.testMask(7, newX - 1, newY)) {
                    return false;
                }
                break;
            }
            case 1: {
                // newY must stay below 39 because a cell sits at newY + 1. testMask(3, newX, newY
                // + 1) covers columns newX and newX + 1 there.
                if ((newX < 0) || (newX >= 9) || (newY >= 39) || board.isOccupied(newX, newY - 1) || board.isOccupied(newX, newY) || board.testMask(3, newX, newY + 1)) {
                    return false;
                }
                break;
            }
            case 2: {
                if ((newX < 1) || (newX >= 9) || (newY >= 39) || board.testMask(7, newX - 1, newY) || board.isOccupied(newX - 1, newY + 1)) {
                    return false;
                }
                break;
            }
            case 3: {
                // newX may be 9 here because no cell lies right of the pivot. With newX = 9, the
                // mask 3 << 8 covers columns 8 and 9.
                if ((newX < 1) || (newX > 9) || (newY >= 39) || board.testMask(3, newX - 1, newY - 1) || board.isOccupied(newX, newY) || board.isOccupied(newX, newY + 1)) {
                    return false;
                }
                break;
            }
        }
        return true;
    }

    // Checks the cells below the piece in its current rotation.
    @Override
    public final boolean canFall() {
        // Tests only the cell directly under the lowest cell of each occupied column. Rotations
        // with a cell below the pivot need positionY < 38.
        final BitBoard grid = this.grid;
        final short positionX = this.x;
        final int positionY = this.y;
        switch (this.rotation) {
            case 0: {
                if ((positionY < 39) && !grid.testMask(7, positionX - 1, positionY + 1)) {
                    break;
                }
                return false;
            }
            case 1: {
                if ((positionY < 38) && !grid.testMask(3, positionX, positionY + 2)) {
                    break;
                }
                return false;
            }
            case 2: {
                if ((positionY < 38) && !grid.testMask(7, positionX - 1, positionY + 1) && !grid.isOccupied(positionX - 1, positionY + 2)) {
                    break;
                }
                return false;
            }
            case 3: {
                if ((positionY < 38) && !grid.isOccupied(positionX - 1, positionY) && !grid.isOccupied(positionX, positionY + 2)) {
                    break;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public final byte getType() {
        // getType and getKind both report 2.
        return 2;
    }

    @Override
    public final int getKind() {
        return 2;
    }
}
