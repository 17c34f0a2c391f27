package unnamed;

/**
 * The S piece, kind 4. Cell offsets from the pivot (x, y) are (0,0), (0,-1), (-1,0) and (1,-1).
 */
public final class TetrominoS extends Tetromino2 {
	public TetrominoS(BitBoard grid) {
		super(grid);
		xs[0] = 0;
		ys[0] = 0;
		xs[1] = 0;
		ys[1] = -1;
		xs[2] = -1;
		ys[2] = 0;
		xs[3] = 1;
		ys[3] = -1;
	}

	@Override
	public final byte getType() {
		return 4;
	}

	/**
	 * Each case checks column bounds for the given orientation, then probes the cells the piece would
	 * cover. newY < 39 leaves room for the newY+1 probe.
	 */
	@Override
	public final boolean canMove(int dx, int dy, int rotation) {
		boolean valid = true;
		BitBoard grid = this.grid;
		int newX = (short) (this.x + dx);
		int newY = (short) (this.y + dy);
		switch(rotation) {
			default: break;
			case 2: 
				if (newX >= 1 && newX <= 8 && newY < 39 && !grid.testMask(3, newX, newY)) {
					newY++;
					if (!grid.testMask(3, newX - 1, newY)) break;
				}
				valid = false;
				break;
			case 3: 
				if (newX >= 1 && newX <= 9 && newY < 39 && !grid.isOccupied(newX - 1, newY - 1) && !grid.testMask(3, newX - 1, newY)) {
					newY++;
					if (!grid.isOccupied(newX, newY)) break;
				}
				valid = false;
				break;
			case 1: 
				if (newX >= 0 && newX <= 8 && newY < 39 && !grid.isOccupied(newX, newY - 1) && !grid.testMask(3, newX, newY)) {
					// This orientation's lower cell sits one column right, so newX advances
					// together with newY.
					newX++;
					newY++;
					if (!grid.isOccupied(newX, newY)) break;
				}
				valid = false;
				break;
			case 0: 
				if (newX >= 1 && newX <= 8 && newY < 40 && !grid.testMask(3, newX, newY - 1) && !grid.testMask(3, newX - 1, newY)) break;
				valid = false;
				break;
		}
		return valid;
	}

	/**
	 * Probes the cells under the current orientation, i.e. whether the piece can fall one row.
	 * Limits 38 and 39 keep the py+2 and py+1 probes below row 40.
	 */
	@Override
	public final boolean canFall() {
		boolean valid = true;
		BitBoard grid = this.grid;
		int px = this.x;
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
				if (py < 38 && !grid.isOccupied(px + 1, py + 1)) {
					py += 2;
					if (!grid.testMask(3, px - 1, py)) break;
				}
				valid = false;
				break;
			case 1: 
				if (py < 38 && !grid.isOccupied(px, py + 1)) {
					// The final probe lands one column right and two rows down.
					px++;
					py += 2;
					if (!grid.isOccupied(px, py)) break;
				}
				valid = false;
				break;
			case 0: 
				if (py < 39 && !grid.isOccupied(px + 1, py)) {
					py++;
					if (!grid.testMask(3, px - 1, py)) break;
				}
				valid = false;
				break;
		}
		return valid;
	}

	@Override
	public final int getKind() {
		return 4;
	}

}
