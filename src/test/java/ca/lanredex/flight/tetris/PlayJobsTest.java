/*
 * Plays real games through the app's key table and screens. play(mode) enters a mode, then the
 * tests press keys and wait with until, which polls every 20 ms. The board is prepared directly
 * under FlAndroidApp.lock with fillRowsBeside and fill, so a hard drop clears a known number of
 * rows; score, lines, level and what the PlayScreen shows are then compared. GameRulesTest uses
 * these two helpers too. Each mode's end is reached its own way: Marathon by block-out, Sprint by
 * forty lines, and Ultra by moving its clock close to the limit.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.BitBoard;
import unnamed.ByteStrings;
import unnamed.ClockText;
import unnamed.GameEngine;
import unnamed.GameLevel;
import unnamed.KeyHandler;
import unnamed.NullTermString;
import unnamed.PlayScreen;
import unnamed.TetrisGame;
import unnamed.Tetromino2;
import unnamed.Widget;
import unnamed.WrappedText;

/**
 * Jobs 6 and 8: a game played by keys (D/J left, G/L right, F rotate clockwise, E the other way,
 * C soft drop, R hard drop, SPACE hold: the app's key table), and each mode's end and its results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayJobsTest {

	/**
	 * Points for 0 to 4 rows, before the level and the back-to-back factor below are applied.
	 */
	private static final int[] LINE_POINTS = {0, 100, 300, 500, 800};

	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	@Test
	public void keysMoveRotateDropAndHoldThePieceWithNextAndGhostShown() throws Exception {
		TetrisGame game = play(0);
		if (game.currentPiece.getKind() == 3) { // the O piece does not turn: take the next
			Tetromino2 o = game.currentPiece;
			press("R");
			until(() -> game.state == 2 && game.currentPiece != o);
		}
		Tetromino2 piece = game.currentPiece;
		int x = piece.x;
		press("D");
		// One press of D moves one column left; two presses of G then reach one column right of
		// the start.
		until(() -> piece.x == x - 1);
		press("G");
		press("G");
		until(() -> piece.x == x + 1);
		press("F");
		until(() -> piece.rotation == 1);
		press("E");
		until(() -> piece.rotation == 0);

		// The next piece shows in its box; the ghost lies at the landing place, inside the field.
		PlayScreen screen = (PlayScreen) GameEngine.getInstance().activeScreen;
		// tracks[0][0] is the box for the first queued piece, which peekPiece(0) also returns.
		assertSame(game.peekPiece(0), screen.tracks[0][0].currentPiece);
		assertTrue(screen.tracks[0][0].visible);
		Tetromino2 ghost = KeyHandler.currentState().getHandle((byte) 0).getGhost();
		assertSame(ghost, screen.ghostTray.currentPiece);
		until(() -> screen.ghostTray.visible);
		assertEquals(piece.x, ghost.x);
		// The ghost cannot fall any further: it lies where the piece would land.
		assertFalse(ghost.canFall());
		Widget field = (Widget) screen.resources.getValue(1);
		// The ghost tray's bottom and right edges stay within the field widget, value 1.
		assertTrue(screen.ghostTray.getAbsoluteY() + screen.ghostTray.height <= field.getAbsoluteY() + field.height);
		assertTrue(screen.ghostTray.getAbsoluteX() + screen.ghostTray.width <= field.getAbsoluteX() + field.width);

		// Soft drop: many rows in 400 ms (gravity at level 1 is one a second), a point each.
		int y = piece.y;
		int score = game.score;
		// The key is held down for 400 ms rather than pressed, so soft drop keeps acting for that
		// whole time.
		app.step("key down C");
		app.step("wait 400");
		app.step("key up C");
		// Gravity alone would move the piece 0 or 1 rows in 400 ms, so at least 4 rows shows that
		// soft drop acted.
		assertTrue(piece.y - y >= 4);
		assertTrue(game.score > score);

		// Hold once per piece: the held piece shows in the hold box, a second hold does nothing.
		press("SPACE");
		until(() -> game.heldPiece == piece);
		Tetromino2 next = game.currentPiece;
		assertSame(piece, screen.holdTray.currentPiece);
		assertTrue(screen.holdTray.visible);
		press("SPACE");
		app.step("wait 200");
		assertSame(next, game.currentPiece);
		assertSame(piece, game.heldPiece);

		// Hard drop: two points a row, the piece locks where the ghost was.
		until(() -> game.state == 2);
		Tetromino2 landing = KeyHandler.currentState().getHandle((byte) 0).getGhost();
		score = game.score;
		int rows = landing.y - next.y;
		int[][] cells = cells(landing);
		press("R");
		until(() -> game.state == 2 && game.currentPiece != next);
		// (gravity may take one row before the key arrives)
		int points = game.score - score;
		// If gravity took a row between reading y and the key, the fall is one row shorter: for 18
		// rows the points are 36 or 34.
		assertTrue(points + " for " + rows + " rows", points == 2 * rows || points == 2 * rows - 2);
		// The cells the ghost covered before the drop are occupied now, so the piece locked there.
		for (int[] cell : cells) {
			assertTrue(game.grid.isOccupied(cell[0], cell[1]));
		}
	}

	@Test
	public void fullRowsClearAndScoreAndTheLevelRisesEveryTenLines() throws Exception {
		TetrisGame game = play(0);
		PlayScreen screen = (PlayScreen) GameEngine.getInstance().activeScreen;
		// The clear effects (cells shattering, drop bursts) start from the field's first visible row.
		Widget top = screen.players[0].rows[0];
		// The particle origin lines up with the first row's x exactly, and with its y to within
		// one cell.
		assertEquals(top.getAbsoluteX(), screen.particles.getAbsoluteX() + screen.particles.originX);
		assertTrue(Math.abs(top.getAbsoluteY() - screen.particles.getAbsoluteY() - screen.particles.originY) < screen.players[0].cellSize);
		boolean tetris = false;
		// Up to 20 pieces, stopping once at least 10 lines are made and at least one four-row
		// clear has been seen.
		for (int n = 0; n < 20 && (game.lines < 10 || !tetris); n++) {
			Tetromino2 piece = game.currentPiece;
			int level = game.level;
			int lines = game.lines;
			int score = game.score;
			boolean backToBack = game.backToBack;
			if (piece.getKind() == 0) {
				press("F"); // the I piece upright clears four rows
				until(() -> piece.rotation == 1);
			}
			Tetromino2 ghost = KeyHandler.currentState().getHandle((byte) 0).getGhost();
			int rows = ghost.y - piece.y;
			int made = fillRowsBeside(game.grid, ghost);
			press("R");
			until(() -> game.state == 2 && game.currentPiece != piece);
			assertEquals(lines + made, game.lines);
			assertFalse(game.grid.hasFullRow());
			// Four rows after four rows (back-to-back) score half again.
			int clear = LINE_POINTS[made] * (made == 4 && backToBack ? 3 : 2) / 2 * level;
			int drop = game.score - score - clear;
			assertTrue(drop + " for " + rows + " rows", drop == 2 * rows || drop == 2 * rows - 2);
			if (made == 4) {
				tetris = true;
				// Its text ("tetris", or the back-to-back one) shows over the field.
				String bonus = text(NullTermString.from(screen.resources.getValue(108 + game.lastClearType)));
				until(() -> text((WrappedText) screen.resources.getValue(117)).equals(bonus)
						&& ((Widget) screen.resources.getValue(107)).visible);
			}
		}
		assertTrue(tetris);
		// For example, 12 lines give level 1 + 12/10 = 2 and a progress of 10*2 - 12 = 8 lines to
		// the next level.
		assertEquals(1 + game.lines / 10, game.level);
		assertEquals(10 * game.level - game.lines, game.levelProgress);
		// What the HUD shows.
		until(() -> text(screen.scoreBar).equals(String.valueOf(game.score))
				&& text(screen.linesBar).equals(String.valueOf(game.lines))
				&& text(screen.levelBar).equals(String.valueOf(game.level))
				&& text(screen.rateBar).equals(String.valueOf(game.levelProgress)));
	}

	@Test
	public void marathonEndsOnBlockOutAndShowsItsResultsWithTheNewRecord() throws Exception {
		TetrisGame game = play(0);
		// Rows count downward (a drop's landing y exceeds the piece's y); waiting until the piece
		// reaches row 23 lets it fall below rows 19 and 20 before they are filled.
		until(() -> game.currentPiece.y >= 23);
		synchronized (FlAndroidApp.lock) {
			// Rows 19 and 20 filled but for column 0: the next piece has no room to appear.
			for (int row = 19; row <= 20; row++) {
				for (int col = 1; col < 10; col++) {
					fill(game.grid, col, row);
				}
			}
		}
		press("R");
		until(() -> game.state == 8);
		assertEquals(3, game.endReason);
		until(() -> app.top().equals("ResultScreen kind 13") && phase() == 5);
		GameLevel results = (GameLevel) GameEngine.getInstance().activeScreen;
		assertEquals(String.valueOf(game.score), text((WrappedText) results.resources.getValue(9)));
		// Value 12 on the Marathon results is visible with the new record; a first score always
		// sets one.
		assertTrue(((Widget) results.resources.getValue(12)).visible);
	}

	@Test
	public void sprintEndsAtFortyLinesWithItsTime() throws Exception {
		TetrisGame game = play(2);
		// Sprint's lines start at -40, forty below zero.
		assertEquals(-40, game.lines);
		for (int n = 0; n < 40 && game.state != 8; n++) {
			Tetromino2 piece = game.currentPiece;
			// Upright or flat, whichever clears more rows.
			int flat = fillRowsBeside(game.grid, ghost(), false);
			press("F");
			// Kind 3 does not turn, so for it the wait also ends with rotation unchanged.
			until(() -> piece.rotation == 1 || piece.getKind() == 3);
			// If the upright piece clears fewer rows than the flat one, it is turned back before
			// the rows are filled.
			if (fillRowsBeside(game.grid, ghost(), false) < flat) {
				press("E");
				until(() -> piece.rotation == 0);
			}
			fillRowsBeside(game.grid, ghost());
			press("R");
			// The game may end on this very drop, so state 8 also ends the wait.
			until(() -> game.state == 8 || game.state == 2 && game.currentPiece != piece);
		}
		assertEquals(8, game.state);
		assertEquals(4, game.endReason);
		until(() -> app.top().equals("ResultScreen kind 15") && phase() == 5);
		GameLevel results = (GameLevel) GameEngine.getInstance().activeScreen;
		// The results show the elapsed time formatted by ClockText, compared as text.
		assertEquals(text(new NullTermString(ClockText.formatTime(game.elapsedTime))),
				text((WrappedText) results.resources.getValue(9)));
		assertTrue(((Widget) results.resources.getValue(10)).visible);
	}

	@Test
	public void ultraEndsAfterTwoMinutes() throws Exception {
		TetrisGame game = play(1);
		press("R");
		until(() -> game.score > 0);
		// The game's own clock is moved on to just before the limit, not waited through.
		synchronized (FlAndroidApp.lock) {
			// 118000 ms leaves 2 s before the 120000 ms limit, so the end comes through the game's
			// own clock.
			game.elapsedTime = 118000;
		}
		assertEquals(0, game.endReason);
		// 10 s of waiting covers the remaining 2 s of game time.
		until(() -> game.state == 8, 10000);
		assertEquals(6, game.endReason);
		assertTrue(game.elapsedTime >= 120000);
		until(() -> app.top().equals("ResultScreen kind 14") && phase() == 5);
		GameLevel results = (GameLevel) GameEngine.getInstance().activeScreen;
		assertEquals(String.valueOf(game.score), text((WrappedText) results.resources.getValue(9)));
		assertTrue(((Widget) results.resources.getValue(11)).visible);
	}

	/** From the main menu through Game modes, the mode, its start level and cards, into the game. */
	private TetrisGame play(int mode) throws Exception {
		app.step("start");
		// After 8.2 s the splash accepts the centre key, which skips it.
		app.step("wait 8200");
		app.step("key press DPAD_CENTER");
		tap("BonusLevel kind 23", "160 82"); // Game modes
		// Mode items are 30 px apart starting at y 52: 52, 82 and 112 for modes 0, 1 and 2.
		tap("BonusLevel kind 21", "160 " + (52 + 30 * mode));
		tap("SlotLevel kind 20", "280 444"); // Start
		// The number of cards before play varies, since the how-to appears only while its flag is
		// clear, so the left soft key is tapped until the play screen is on top.
		while (!app.top().startsWith("PlayScreen")) {
			tap(app.top(), "40 444"); // the how-to and intro cards' left soft key
		}
		// Keys reach the game once the screen is in (phase 5) and the piece falls.
		until(() -> app.top().startsWith("PlayScreen") && phase() == 5);
		TetrisGame game = KeyHandler.currentState().getGame();
		// The board state's phase equals the chosen mode.
		assertEquals(mode, KeyHandler.currentState().phase);
		until(() -> game.state == 2);
		return game;
	}

	/**
	 * Appended to timeout messages: the game's state, the grid's dirty flag, the end reason and,
	 * on a play screen, the first board's phase and busy flag.
	 */
	private static String debug() {
		if (KeyHandler.currentState().getHandle((byte) 0) == null) {
			return " no game";
		}
		TetrisGame g = KeyHandler.currentState().getGame();
		Object screen = GameEngine.getInstance().activeScreen;
		return " state " + g.state + " dirty " + g.grid.dirty + " action " + g.endReason
				+ (screen instanceof PlayScreen && ((PlayScreen) screen).players[0] != null ? " board phase " + ((PlayScreen) screen).players[0].phase + " busy " + ((PlayScreen) screen).players[0].isBusy() : "");
	}

	/** Taps once the screen is built (it takes taps before its keys), again if the tap came too early. */
	private void tap(String screen, String at) throws Exception {
		until(() -> app.top().equals(screen) && phase() >= 4);
		// Up to five taps; after each, up to 1 s of 20 ms waits for the screen to change. The loop
		// stops as soon as another screen is on top.
		for (int n = 0; n < 5 && app.top().equals(screen); n++) {
			app.step("tap " + at);
			for (int waited = 0; waited < 1000 && app.top().equals(screen); waited += 20) {
				app.step("wait 20");
			}
		}
	}

	private static Tetromino2 ghost() {
		return KeyHandler.currentState().getHandle((byte) 0).getGhost();
	}

	private static int phase() {
		Object screen = GameEngine.getInstance().activeScreen;
		// Gives -1 for any screen that is not a GameLevel, so wait conditions read false instead
		// of throwing.
		return screen instanceof GameLevel ? ((GameLevel) screen).phase : -1;
	}

	private void press(String key) throws Exception {
		app.step("key press " + key);
		app.step("wait 60");
	}

	private void until(BooleanSupplier condition) throws Exception {
		until(condition, 6000);
	}

	private void until(BooleanSupplier condition, int ms) throws Exception {
		for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
			assertTrue("timed out on " + app.top() + debug(), waited < ms);
			app.step("wait 20");
		}
	}

	private static int[][] cells(Tetromino2 piece) {
		int[][] cells = new int[4][];
		for (int i = 0; i < 4; i++) {
			// Each block's cell is the piece's position plus that block's offset.
			cells[i] = new int[] {piece.x + piece.getOffsetX(i), piece.y + piece.getOffsetY(i)};
		}
		return cells;
	}

	/**
	 * Fills, through the grid's own cells, every row where the landed piece (the ghost) can
	 * complete it without anything in its way down: a row counts when each of the piece's columns
	 * has its block in the row or its lowest block above it. Returns the number of such rows.
	 */
	static int fillRowsBeside(BitBoard grid, Tetromino2 ghost) {
		return fillRowsBeside(grid, ghost, true);
	}

	private static int fillRowsBeside(BitBoard grid, Tetromino2 ghost, boolean fill) {
		int[][] cells = cells(ghost);
		int made = 0;
		synchronized (FlAndroidApp.lock) {
			for (int row = 0; row < 40; row++) {
				// full: some piece cell lies in this row. ok: every piece column either has a cell
				// here or has its lowest cell above this row, so a fill would not stop the piece
				// on its way down.
				boolean full = false;
				boolean ok = true;
				for (int[] c : cells) {
					full |= c[1] == row;
					int lowest = -1;
					boolean here = false;
					for (int[] d : cells) {
						if (d[0] == c[0]) {
							// For a flat L with cells (3,38), (3,39), (4,39), (5,39), row 39
							// qualifies. Row 38 does not: column 4's lowest cell is at 39, and a
							// block at (4,38) would catch the piece.
							lowest = Math.max(lowest, d[1]);
							here |= d[1] == row;
						}
					}
					ok &= here || row > lowest;
				}
				if (full && ok) {
					made++;
					if (!fill) {
						// When only counting, rows that qualify are tallied but left unfilled.
						continue;
					}
					for (int col = 0; col < 10; col++) {
						boolean own = false;
						for (int[] c : cells) {
							own |= c[0] == col && c[1] == row;
						}
						// The piece's own cells and cells already occupied are skipped, so only
						// the gaps in the row are filled.
						if (!own && !grid.isOccupied(col, row)) {
							fill(grid, col, row);
						}
					}
				}
			}
		}
		return made;
	}

	static void fill(BitBoard grid, int col, int row) {
		// The cell is set in the row's own data, and the same column and row are also passed to
		// setHeightAt, so both of the grid's records take the new cell.
		grid.getRow(row).setCell(col, (byte) 7, (byte) 0);
		grid.setHeightAt(col, row);
	}

	private static String text(WrappedText text) {
		return text(text.textBuffer);
	}

	private static String text(NullTermString text) {
		return ByteStrings.toText(text);
	}
}
