/*
 * Checks Rects.containsPoint and Rects.overlaps exactly at their edges.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The hit tests that touch input rests on: edges are inclusive inside, exclusive between rects. */
public class RectsTest {

	@Test
	public void pointOnTheLastColumnIsInsideAndOnePastIsNot() {
		// A rect at x 10 with width 5 spans columns 10 to 14, so 14 is inside and 15 is not.
		assertTrue(Rects.containsPoint((short) 10, (short) 20, (short) 5, (short) 5, (short) 14, (short) 24));
		assertFalse(Rects.containsPoint((short) 10, (short) 20, (short) 5, (short) 5, (short) 15, (short) 24));
	}

	@Test
	public void touchingRectsDoNotOverlap() {
		// Rects of width 5 at x 0 and x 5 meet at an edge and do not overlap; moved to 4, 4 they
		// share one cell.
		assertFalse(Rects.overlaps((short) 0, (short) 0, (short) 5, (short) 5, (short) 5, (short) 0, (short) 5, (short) 5));
		assertTrue(Rects.overlaps((short) 0, (short) 0, (short) 5, (short) 5, (short) 4, (short) 4, (short) 5, (short) 5));
	}
}
