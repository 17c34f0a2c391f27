/*
 * Drives the app through ScriptLauncher steps under Robolectric and checks the six-entry record
 * table that the board state keeps. It covers how the game-over rule fills that table for the
 * Marathon and Sprint rows, how the records screen shows and resets it, and what a "restart" step
 * brings back from the save file. Screen-level tests reach the main menu with startToMainMenu and
 * wait on the screen name and build phase. The rule tests stop after "start" and call ChargeState
 * directly. Every helper that reads or writes engine objects does so inside synchronized
 * (FlAndroidApp.lock), so a change and the rule it feeds run as one step against other holders of
 * that lock.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ByteStrings;
import unnamed.ChargeState;
import unnamed.Difficulty;
import unnamed.GameEngine;
import unnamed.GameLevel;
import unnamed.App;
import unnamed.ListMenu2;
import unnamed.MainScreen;
import unnamed.SlotLevel;
import unnamed.TetrisGame;
import unnamed.WrappedText;

/** Records, their reset, and what the save file app.bin keeps over a restart of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveJobsTest {

	/**
	 * JUnit builds a new test instance for each method, so each test drives its own launcher, and
	 * the close step ends only that one.
	 */
	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	/** Steps "wait 100" until the condition holds, at most ms. */
	private void waitFor(BooleanSupplier condition, int ms) throws Exception {
		// The condition is checked before each wait, so a condition that already holds costs no
		// step; with ms 3000 the loop makes at most 30 steps of 100 ms.
		for (int waited = 0; waited < ms && !condition.getAsBoolean(); waited += 100) {
			app.step("wait 100");
		}
		// The condition is checked once more after the loop, so a success on the last wait still
		// passes; the message names the top screen and its phase to show where the wait stopped.
		assertTrue("timed out on " + app.top() + " phase "
				+ ((GameLevel) GameEngine.getInstance().activeScreen).phase, condition.getAsBoolean());
	}

	/** The screen named on top is built (GameLevel phase 4 or later). */
	private void waitForScreen(String top) throws Exception {
		waitFor(() -> app.top().equals(top)
				&& ((GameLevel) GameEngine.getInstance().activeScreen).phase >= 4, 3000);
	}

	private void startToMainMenu() throws Exception {
		// The key is pressed only after 7500 ms, since StartJobsTest shows the splash ignoring a
		// key pressed at 1000 ms.
		app.step("start");
		app.step("wait 7500");
		app.step("key press DPAD_CENTER");
		waitForScreen("BonusLevel kind 23");
		app.step("wait 500");
	}

	private static ChargeState records() {
		// Fetched on every call rather than kept, so after a "restart" step the helpers read
		// whatever App.getInstance returns then.
		return App.getInstance().getBoardState();
	}

	/**
	 * The game has this score, lines and level as it ends: the game-over record rule runs, and the
	 * records are saved, as PlayScreen asks at game over.
	 */
	private static void endGame(int score, int lines, int level) {
		synchronized (FlAndroidApp.lock) {
			ChargeState state = records();
			TetrisGame game = state.getGame();
			// The three fields must be set before updateRecords, which judges them against the
			// stored table; the save request comes last so the file gets the updated table.
			game.score = score;
			game.lines = lines;
			game.level = level;
			state.updateRecords();
			App.getInstance().requestSave();
		}
	}

	/** The text of records-screen line i (0..5). */
	private static String recordShown(int i) {
		synchronized (FlAndroidApp.lock) {
			GameLevel screen = (GameLevel) GameEngine.getInstance().activeScreen;
			// Record lines are resource values 9 to 14 of the screen, the six value texts that
			// ArchiveGen.recordsScreen puts in v[9 + i]; ByteStrings.toText turns the byte buffer
			// into a String.
			return ByteStrings.toText(WrappedText.cast(screen.resources.getValue(i + 9)).textBuffer);
		}
	}

	@Test
	public void recordsScreenShowsTheRecordsAndResetClearsThemOnlyAfterConfirmation() throws Exception {
		startToMainMenu();
		newGame(0);
		endGame(1234, 15, 3);
		app.step("tap 160 112");                 // Records
		waitForScreen("GameLevel kind 24");
		assertEquals("1234", recordShown(0));
		assertEquals("15", recordShown(1));
		assertEquals("3", recordShown(2));
		// The first Reset is declined, so the score still reads 1234 before the second Reset is
		// confirmed.
		app.step("tap 40 444");                  // soft key Reset: the question
		waitForScreen("DialogScreen kind 28");
		app.step("tap 97 222");                  // No
		waitForScreen("GameLevel kind 24");
		assertEquals("1234", recordShown(0));
		app.step("tap 40 444");
		waitForScreen("DialogScreen kind 28");
		app.step("tap 205 222");                 // Yes: command 35
		waitForScreen("GameLevel kind 24");
		// Yes empties the table at once: the score and level lines read 0 before any restart.
		assertEquals("0", recordShown(0));
		assertEquals("0", recordShown(2));
		// The reset is in the file: a restart does not bring the records back.
		app.step("restart");
		app.step("wait 500");
		// new int[6] is six zeros, so this holds only if all six records, not just the Marathon
		// ones, read back as 0 from the file.
		assertArrayEquals(new int[6], records().records);
	}

	/** Picks option `option` in the list of row `row` of the screen on top, as the keys do. */
	private static void pick(int row, int option) {
		synchronized (FlAndroidApp.lock) {
			// Child 1 of a settings row is its option list, as ArchiveGen.settingsScreen builds
			// each row with the caption at 0 and the list at 1; this only moves the index, and the
			// command call then applies it.
			ListMenu2 rows = (ListMenu2) ((GameLevel) GameEngine.getInstance().activeScreen).menuList;
			((ListMenu2) rows.getToggleItem(row).getChildAt(1)).setSelectedIndex(option);
		}
	}

	/** Runs the command of the screen on top, as its selected item gives it. */
	private static void command(int command) {
		synchronized (FlAndroidApp.lock) {
			((GameLevel) GameEngine.getInstance().activeScreen).onCommand(command);
		}
	}

	@Test
	public void settingsRecordsStartLevelsDisplayModeAndLanguageSurviveARestart() throws Exception {
		startToMainMenu();
		app.step("tap 160 142");                 // Settings
		waitForScreen("SettingsMenu kind 26");
		// Each pick is applied by its own command before the next, and the asserts after the short
		// wait show that both took effect before any restart.
		pick(2, 1);                              // Sound: Off
		command(10);
		pick(6, 2);                              // Language: Español
		command(11);
		app.step("wait 300");
		assertFalse(App.getInstance().getSettings().soundOn);
		assertEquals(2, Difficulty.getCurrent().getIndex());
		app.step("tap 280 444");                 // Back
		waitForScreen("BonusLevel kind 23");
		app.step("tap 160 82");                  // Game modes
		waitForScreen("BonusLevel kind 21");
		app.step("tap 160 52");                  // Marathon: its start level
		waitForScreen("SlotLevel kind 20");
		// Option index 2 is what the record byte 0 keeps, which is why 2, not 3, is expected from
		// getByte(0) below.
		synchronized (FlAndroidApp.lock) {       // level 3 in the Marathon row
			((ListMenu2) ((SlotLevel) GameEngine.getInstance().activeScreen).slots[0].getChildAt(1))
					.setSelectedIndex(2);
		}
		app.step("tap 280 444");                 // Start
		waitForScreen("BonusLevel kind 25");
		app.step("tap 40 444");                  // the how-to: Play
		waitForScreen("PlayScreen kind 19");
		assertEquals(2, records().getByte(0));
		endGame(4321, 12, 3);
		app.step("tap 280 444");                 // the soft key Pause: leaving the game saves
		waitForScreen("BonusLevel kind 27");
		// The display mode is read before the restart and only compared after it, so the test
		// holds for whatever mode the layout chose.
		byte displayMode = MainScreen.getCurrent().mode;

		app.step("restart");
		app.step("wait 500");
		assertFalse(App.getInstance().getSettings().soundOn);
		assertEquals(2, Difficulty.getCurrent().getIndex());
		assertEquals(2, records().getByte(0));
		assertEquals(4321, records().getRecord(0));
		assertEquals(displayMode, MainScreen.getCurrent().mode);
	}

	/** A new game of the mode (phase) starts, as commands 32 and 55 start it. */
	private static void newGame(int mode) {
		synchronized (FlAndroidApp.lock) {
			// The mode is stored as the phase before dispatchPhase runs, so the game that starts
			// is of that mode.
			records().setPhase(mode);
			records().dispatchPhase();
		}
	}

	@Test
	public void marathonRecordIsReplacedOnlyByABetterScoreWhichBringsItsLinesAndLevel() throws Exception {
		app.step("start");
		app.step("wait 500");
		// One ChargeState is kept across the three games, so each check sees the table that the
		// earlier games left.
		ChargeState state = records();
		newGame(0);
		endGame(500, 20, 3);
		// The six records hold the Marathon score, lines and level in 0 to 2 and the Sprint time
		// in 5, matching the labels in ArchiveGen.recordsScreen; Marathon games leave 3 and 4 at
		// 0.
		assertArrayEquals(new int[] {500, 20, 3, 0, 0, 0}, state.records);
		assertTrue(state.isNewRecord((byte) 0));       // the new-record mark
		newGame(0);
		endGame(400, 10, 2);                         // worse in all: nothing changes, no mark
		assertArrayEquals(new int[] {500, 20, 3, 0, 0, 0}, state.records);
		assertFalse(state.isNewRecord((byte) 0));
		newGame(0);
		// 600 beats 500, so all three entries are replaced even though 8 lines and level 1 are
		// below the old 20 and 3.
		endGame(600, 8, 1);                          // a better score keeps its own lines and level
		assertArrayEquals(new int[] {600, 8, 1, 0, 0, 0}, state.records);
		assertTrue(state.isNewRecord((byte) 0));
	}

	@Test
	public void sprintTimeIsKeptOnlyForFinishedRunsAndLowerIsBetterWithZeroUnset() throws Exception {
		app.step("start");
		app.step("wait 500");
		ChargeState state = records();
		newGame(2);
		// A Sprint game starts its lines at -40 and counts up, so 0 means all lines are done and
		// -5 means five were left.
		assertEquals(-40, state.getGame().lines);  // 40 lines to go
		synchronized (FlAndroidApp.lock) {
			state.getGame().elapsedTime = 50000;        // game over at 50 s with lines left: no time
			state.getGame().lines = -5;
			state.updateRecords();
		}
		assertEquals(0, state.getRecord(5));
		// Each run is {elapsed ms, expected record in seconds}: 95000 sets 95, 100000 is slower
		// and keeps 95, and 80000 is faster and sets 80.
		for (int[] run : new int[][] {{95000, 95}, {100000, 95}, {80000, 80}}) {
			newGame(2);
			synchronized (FlAndroidApp.lock) {
				state.getGame().elapsedTime = run[0];   // the 40 lines done in run[0] ms
				state.getGame().lines = 0;
				state.updateRecords();
			}
			assertEquals(run[1], state.getRecord(5));
			// The mark is expected exactly when the run's own seconds became the record: 95000 /
			// 1000 is 95, so true; 100000 / 1000 is 100, not 95, so false.
			assertEquals(run[0] / 1000 == run[1], state.isNewRecord((byte) 5));
		}
	}

	@Test
	public void playAgainStartsANewGameAndKeepsTheRecords() throws Exception {
		startToMainMenu();
		newGame(0);
		endGame(700, 9, 2);
		synchronized (FlAndroidApp.lock) {
			// The command goes straight to App, under the lock, instead of through a tap on the
			// dialog.
			App.getInstance().handleCommand(51);   // "Play again?" Yes
		}
		waitForScreen("PlayScreen kind 19");
		// The table from endGame is unchanged, while the new game starts at score 0.
		assertArrayEquals(new int[] {700, 9, 2, 0, 0, 0}, records().records);
		assertEquals(0, records().getGame().score);
	}
}
