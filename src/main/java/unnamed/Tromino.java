/*
 * A square piece on the grid whose checks test two rows of two columns and ignore rotation.
 */
package unnamed;

/**
 * The O piece, kind 3. Cell offsets are (0,0), (1,0), (0,-1) and (1,-1), a 2x2 block.
 */
public final class Tromino extends Tetromino2 {
	public Tromino(BitBoard grid) {
		super(grid);
		xs[0] = 0;
		ys[0] = 0;
		xs[1] = 1;
		ys[1] = 0;
		xs[2] = 0;
		ys[2] = -1;
		xs[3] = 1;
		ys[3] = -1;
	}

	@Override
	public final byte getType() {
		return 3;
	}

	@Override
	public final boolean canMove(int dx, int dy, int rotation) {
		short newX = (short) (x + dx);
		short newY = (short) (this.y + dy);
		// newX from 0 to 8, with column offsets 0 and 1, keeps both columns within 0 to 9; newY is
		// capped at 39.
		if (newX < 0 || newX > 8 || newY > 39 || grid.testMask(3, newX, newY - 1) || grid.testMask(3, newX, newY)) return false;
		return true;
	}

	@Override
	public final boolean canFall() {
		short below = (short) (y + 1);
		if (Tetromino2.isRowOnBoard(below) && !grid.testMask(3, x, below)) return true;
		return false;
	}

	@Override
	public final int getKind() {
		return 3;
	}

	@Override
	public final boolean tryRotate(int rotation) {
		// The square looks the same in every rotation, so rotating never fails.
		return true;
	}

}
