package unnamed;

/**
 * The T piece, kind 5. Cell offsets from the pivot (x, y) are (0,0), (0,-1), (-1,0) and (1,0).
 */
public final class TetrominoJ extends Tetromino2 {
	public TetrominoJ(BitBoard grid) {
		super(grid);
		xs[0] = 0;
		ys[0] = 0;
		xs[1] = 0;
		ys[1] = -1;
		xs[2] = -1;
		ys[2] = 0;
		xs[3] = 1;
		ys[3] = 0;
	}

	@Override
	public final byte getType() {
		return 5;
	}

	/**
	 * Each case probes only the cells the piece would occupy at (x+dx, y+dy) in the given orientation.
	 * Cases that also probe newY+1 require newY < 39, so the lower probe stays below row 40.
	 */
	@Override
	public final boolean canMove(int dx, int dy, int rotation) {
		boolean valid = true;
		BitBoard grid = this.grid;
		short newX = (short) (this.x + dx);
		int newY = (short) (this.y + dy);
		switch(rotation) {
			default: break;
			case 2: 
				// newY is advanced before the second probe, so the cell under the pivot must be
				// free as well.
				if (newX >= 1 && newX < 9 && newY < 39 && !grid.testMask(7, newX - 1, newY)) {
					newY++;
					if (!grid.isOccupied(newX, newY)) break;
				}
				valid = false;
				break;
			case 3: 
				if (newX >= 1 && newX < 10 && newY < 39 && !grid.isOccupied(newX, newY - 1) && !grid.testMask(3, newX - 1, newY)) {
					newY++;
					if (!grid.isOccupied(newX, newY)) break;
				}
				valid = false;
				break;
			case 1: 
				if (newX >= 0 && newX < 9 && newY < 39 && !grid.isOccupied(newX, newY - 1) && !grid.testMask(3, newX, newY)) {
					newY++;
					if (!grid.isOccupied(newX, newY)) break;
				}
				valid = false;
				break;
			case 0: 
				if (newX >= 1 && newX < 9 && newY < 40 && !grid.isOccupied(newX, newY - 1) && !grid.testMask(7, newX - 1, newY)) break;
				valid = false;
				break;
		}
		return valid;
	}

	/**
	 * Tests the cells under the current orientation, i.e. whether the piece can fall one row.
	 * py < 38 guards the py+2 probes, and py < 39 guards the single py+1 probe.
	 */
	@Override
	public final boolean canFall() {
		boolean valid = true;
		BitBoard grid = this.grid;
		short px = this.x;
		int py = this.y;
		switch(rotation) {
			default: break;
			case 3: 
				if (py < 38 && !grid.isOccupied(px - 1, py + 1)) {
					py += 2;
					if (!grid.isOccupied(px, py)) break;
				}
				valid = false;
				break;
			case 2: 
				if (py < 38 && !grid.testMask(7, px - 1, py + 1)) {
					py += 2;
					if (!grid.isOccupied(px, py)) break;
				}
				valid = false;
				break;
			case 1: 
				if (py < 38 && !grid.isOccupied(px + 1, py + 1)) {
					py += 2;
					if (!grid.isOccupied(px, py)) break;
				}
				valid = false;
				break;
			case 0: 
				if (py < 39) {
					py++;
					if (!grid.testMask(7, px - 1, py)) break;
				}
				valid = false;
				break;
		}
		return valid;
	}

	@Override
	public final int getKind() {
		return 5;
	}

}
