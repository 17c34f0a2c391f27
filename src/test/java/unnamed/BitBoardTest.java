/*
 * Fills row 39 of a BitBoard and puts one cell in row 38 at column 4, then checks that collecting
 * the full rows counts one, and that the lone cell has dropped into row 39 while column 0 there is
 * empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BitBoardTest {

    @Test
    public void onlyFullRowsClearAndTheRowsAboveDrop() {
        BitBoard grid = new BitBoard();
        for (int x = 0; x < 10; x++) {
            grid.getRow(39).setCell(x, (byte) 1, (byte) 0);
            grid.setHeightAt(x, 39);
        }
        grid.getRow(38).setCell(4, (byte) 2, (byte) 0);
        grid.setHeightAt(4, 38);

        assertEquals(1, BitBoard.countRows(grid.collectFull(true)));
        assertTrue(grid.isOccupied(4, 39));
        assertFalse(grid.isOccupied(0, 39));
        assertFalse(grid.hasFullRow());
    }
}
