/*
 * Tests the game's rules directly on a TetrisGame taken from KeyHandler's current board state:
 * line clears and scoring, wall kicks, hold, and the end on block-out. No screen ticks the game;
 * run() advances it by dispatching 25 ms steps on the board state. Every move is a direct call
 * made under FlAndroidApp.lock, so it never overlaps the app's own thread. start() must run first
 * in each test, because it builds the game and waits for the first piece and its kick table. Rows
 * are prepared with PlayJobsTest's fillRowsBeside and fill, so each drop clears a known number of
 * rows.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ChargeState;
import unnamed.KeyHandler;
import unnamed.TetrisGame;
import unnamed.Tetromino2;

/**
 * The game's rules (issue 5), on a marathon game that the running app's board state makes as its
 * "start" command does; the test drives that game's clock and moves itself (no screen ticks it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {

	/**
	 * Points for clearing 0 to 4 rows at once, before multiplying by the level: two rows at level
	 * 1 give 300.
	 */
	private static final int[] LINE_POINTS = {0, 100, 300, 500, 800};

	private final ScriptLauncher app = new ScriptLauncher();
	private TetrisGame game;

	@After
	public void close() throws Exception {
		app.step("close");
	}

	@Test
	public void fullRowsClearAndScoreByRowsTimesLevel() throws Exception {
		start();
		for (int n = 0; n < 3; n++) {
			Tetromino2 piece = game.currentPiece;
			Tetromino2 landing = KeyHandler.currentState().getHandle((byte) 0).getGhost();
			// A hard drop scores 2 points for each row fallen, counted from the piece's row down
			// to its ghost's.
			int rows = landing.y - piece.y;
			int made = PlayJobsTest.fillRowsBeside(game.grid, landing);
			int cells = count();
			int score = game.score;
			int lines = game.lines;
			int level = game.level;
			synchronized (FlAndroidApp.lock) {
				game.hardDrop();
			}
			run(() -> game.state == 2 && game.currentPiece != piece);
			assertTrue(made >= 1);
			assertEquals(lines + made, game.lines);
			// For example, falling 18 rows and clearing 2 at level 1 adds 2*18 + 300*1 = 336.
			assertEquals(score + 2 * rows + LINE_POINTS[made] * level, game.score);
			// Only the full rows went; what stood above them came down.
			assertEquals(cells + 4 - 10 * made, count());
			// Besides the cell count, no row may be left full after the clear.
			assertFalse(game.grid.hasFullRow());
		}
	}

	@Test
	public void aTurnAtTheWallKicksByTheDataTable() throws Exception {
		start();
		// Kinds 0 and 3 are hard-dropped until another kind is current: kind 3 does not turn, and
		// the positions asserted below hold for the remaining kinds.
		while (game.currentPiece.getKind() == 0 || game.currentPiece.getKind() == 3) {
			Tetromino2 piece = game.currentPiece;
			synchronized (FlAndroidApp.lock) {
				game.hardDrop();
			}
			run(() -> game.state == 2 && game.currentPiece != piece);
		}
		Tetromino2 piece = game.currentPiece;
		synchronized (FlAndroidApp.lock) {
			game.onMove(2); // a quarter turn: upright, its blocks in the pivot's column and right of it
			assertEquals(1, piece.rotation);
			// move(true) returns false once the next step left is blocked, so the loop ends with
			// the piece against the wall.
			while (piece.move(true)) {
				// to the left wall
			}
			assertEquals(0, piece.x);
			int y = piece.y;
			// Back to flat, which needs the column left of the pivot: the first test (no shift) fails,
			// the data's second gives the shift.
			game.onMove(3);
			assertEquals(0, piece.rotation);
			// The expected shift is the table's second entry minus its first for this turn;
			// starting from x 0, that difference is the new x, which the next line pins at 1.
			assertEquals(piece.getKickX(1, 1) - piece.getKickX(1, 0), piece.x);
			assertEquals(y + piece.getKickY(1, 1) - piece.getKickY(1, 0), piece.y);
			assertEquals(1, piece.x);
			// After the kick, none of the four blocks lies left of column 0.
			for (int i = 0; i < 4; i++) {
				assertTrue(piece.x + piece.getOffsetX(i) >= 0);
			}
		}
	}

	@Test
	public void holdWorksOncePerPiece() throws Exception {
		start();
		Tetromino2 first = game.currentPiece;
		Tetromino2 second = game.peekPiece(0);
		synchronized (FlAndroidApp.lock) {
			game.onMove(2);
			game.hold();
			assertSame(first, game.heldPiece);
			assertSame(second, game.currentPiece);
			// The piece was turned before the hold and comes out of it with rotation 0.
			assertEquals(0, first.rotation);
			game.hold(); // a second hold for the same piece does nothing
			assertSame(first, game.heldPiece);
			assertSame(second, game.currentPiece);
			game.hardDrop();
		}
		// The game moves to the following piece only through its own clock, so run() is needed
		// before the next hold.
		run(() -> game.state == 2 && game.currentPiece != second);
		synchronized (FlAndroidApp.lock) {
			Tetromino2 third = game.currentPiece;
			game.hold(); // the next piece may hold again: it swaps with the held one
			assertSame(third, game.heldPiece);
			assertSame(first, game.currentPiece);
			// The swapped-in piece is placed at column 4, row 19, not where it was held.
			assertEquals(4, first.x);
			assertEquals(19, first.y);
		}
	}

	@Test
	public void theGameEndsWhenTheNextPieceHasNoRoom() throws Exception {
		start();
		synchronized (FlAndroidApp.lock) {
			// The first piece is dropped onto an empty field before the rows are filled, so only
			// the piece after it meets them.
			game.hardDrop();
			// Rows 19 and 20 filled but for column 0, where the next piece appears.
			for (int row = 19; row <= 20; row++) {
				for (int col = 1; col < 10; col++) {
					PlayJobsTest.fill(game.grid, col, row);
				}
			}
		}
		run(() -> game.state == 8);
		// 3 is the end reason a block-out gives; PlayJobsTest sees 4 for Sprint and 6 for Ultra.
		assertEquals(3, game.endReason);
		// The end records the score: a first score is a new record.
		ChargeState state = KeyHandler.currentState();
		assertEquals(game.score, state.getRecord(0));
		assertTrue(state.isNewRecord((byte) 0));
		// The clock stops with the game.
		int time = game.elapsedTime;
		// A further 25 ms dispatch after state 8 leaves elapsedTime unchanged.
		run(25);
		assertEquals(time, game.elapsedTime);
	}

	/** A marathon game as the app starts one (commands 32 and 16), first piece in, kicks loaded. */
	private void start() throws Exception {
		app.step("start");
		app.step("wait 500");
		synchronized (FlAndroidApp.lock) {
			ChargeState state = KeyHandler.currentState();
			// Phase 0 picks Marathon; dispatchPhase and refresh then build the game, which getGame
			// returns.
			state.setPhase(0);
			state.dispatchPhase();
			state.refresh();
			game = state.getGame();
		}
		// State 2 is the state in which a piece is in play; every wait for the next piece in these
		// tests checks for it.
		run(() -> game.state == 2);
		// The kick table arrives separately; polling 20 ms at a time for up to 5 s keeps the kick
		// test from running against a null table.
		for (int waited = 0; game.currentPiece.kickTable == null; waited += 20) {
			assertTrue("the kick table (layer 29) did not load", waited < 5000);
			app.step("wait 20");
		}
		assertNotNull(game.peekPiece(0).kickTable);
		assertEquals(1, game.level);
	}

	/** Runs the game's clock in 25 ms steps until the condition holds (at most 10 s of game time). */
	private void run(BooleanSupplier condition) {
		// Counts game time, not wall time: 10000 ms is 400 steps of 25 ms, after which the test
		// fails and reports the game's state.
		for (int t = 0; !condition.getAsBoolean(); t += 25) {
			assertTrue("game state " + game.state, t < 10000);
			run(25);
		}
	}

	private void run(int ms) {
		synchronized (FlAndroidApp.lock) {
			KeyHandler.currentState().dispatch(ms);
		}
	}

	private int count() {
		int n = 0;
		// All 40 rows of 10 columns are counted, not only the rows where pieces have landed.
		for (int row = 0; row < 40; row++) {
			for (int col = 0; col < 10; col++) {
				n += game.grid.isOccupied(col, row) ? 1 : 0;
			}
		}
		return n;
	}
}
