/*
 * Drives the app only through its own input (key presses, taps at screen coordinates, waits) and
 * reads what follows from GameEngine's active screen and the app's board state. The path runs main
 * menu, mode card, mode list, start-level screen, how-to card, play screen, results and the
 * play-again dialog. Before each input, inScreen waits until the expected screen is both on top
 * and in phase 5, because input sent while a screen is still entering may be lost. Texts and
 * widgets are read by their resource values, for example value 9 for the results score.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import unnamed.GameEngine;
import unnamed.GameLevel;
import unnamed.App;
import unnamed.KeyHandler;
import unnamed.ListMenu2;
import unnamed.SlotLevel;
import unnamed.TetrisGame;
import unnamed.Widget;
import unnamed.WrappedText;

/**
 * Jobs 3, 4, 5 and 10: the game mode, the start level per mode, the how-to and the intro card on
 * the way into the game, and the way on from the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowJobsTest {

	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	@Test
	public void anyKeyOnTheModeCardOpensTheModesAndEachLeadsToItsStartLevel() throws Exception {
		mainMenu();
		tapWhenIn("BonusLevel kind 23", 160, 55); // Play
		inScreen("GameScreen kind 17");
		assertEquals("Marathon", text(11));
		app.step("key press A");
		inScreen("BonusLevel kind 21");
		ListMenu2 modes = (ListMenu2) level().menuList;
		// The three toggle items of the mode list carry modes 62, 63 and 64, in list order.
		for (int i = 0; i < 3; i++) {
			assertEquals(62 + i, modes.getToggleItem(i).mode);
		}
		app.step("tap 160 115"); // Sprint (40 lines)
		inScreen("SlotLevel kind 20");
		// Choosing Sprint sets the board state's phase to 2; levels() also uses that phase as the
		// index of the start-level slot.
		assertEquals(2, panel().phase);
		assertEquals("Sprint (40 lines)", text(9));
		SlotLevel slots = (SlotLevel) level();
		// Only slot 2's start-level list is visible; the slots of the other two modes are hidden.
		assertFalse(slots.slots[0].visible);
		assertFalse(slots.slots[1].visible);
		assertTrue(slots.slots[2].visible);
	}

	@Test
	public void theStartLevelIsKeptPerModeAndStartsTheGame() throws Exception {
		mainMenu();
		tapWhenIn("BonusLevel kind 23", 160, 85); // Game modes
		tapWhenIn("BonusLevel kind 21", 160, 85); // Ultra (2 min)
		inScreen("SlotLevel kind 20");
		// One step by key, one by a tap on the list's ">" arrow.
		app.step("key press DPAD_RIGHT");
		// Waiting on selectedIndex rather than a fixed time lets the key's move finish before the
		// tap is sent.
		until(() -> levels().selectedIndex == 1, 1000);
		Widget right = levels().upArrow;
		// The tap lands at the centre of upArrow, and the next wait shows that it steps the list
		// forward.
		app.step("tap " + (right.getAbsoluteX() + right.width / 2) + " " + (right.getAbsoluteY() + right.height / 2));
		until(() -> levels().selectedIndex == 2, 1000);
		app.step("tap 280 444"); // Start
		inScreen("BonusLevel kind 25");
		// The chosen index 2 is kept in byte 1 of the board state, Ultra's byte, while byte 0
		// stays 0: each mode keeps its own start level.
		assertEquals(2, panel().getByte(1));
		assertEquals(0, panel().getByte(0));
		app.step("tap 280 444"); // Back: the start levels again, with the one chosen
		inScreen("SlotLevel kind 20");
		// Going back from the how-to does not reset the list; the index chosen earlier is still
		// selected.
		assertEquals(2, levels().selectedIndex);
		app.step("tap 280 444"); // Start
		tapWhenIn("BonusLevel kind 25", 40, 444); // Play
		inScreen("PlayScreen kind 19");
		// Selected index 2 starts the game at level 3, one more than the index.
		assertEquals(3, KeyHandler.currentState().getGame().level);
	}

	@Test
	public void playShowsTheModeCardThenTheHowToForTheModeThenTheGame() throws Exception {
		mainMenu();
		tapWhenIn("BonusLevel kind 23", 160, 55); // Play
		inScreen("GameScreen kind 17");
		assertEquals("Marathon", text(11));
		// The mode's name stands under the card's title ("Get ready!"), not over it.
		Widget title = (Widget) level().resources.getValue(5);
		assertTrue(((Widget) level().resources.getValue(11)).getAbsoluteY() >= title.getAbsoluteY() + title.height);
		app.step("tap 40 444"); // Start
		inScreen("BonusLevel kind 25");
		assertTrue(text(10).startsWith("Marathon: clear 150 lines."));
		// Flag 0 is still clear while this mode's how-to is showing.
		assertFalse(panel().isSet(0));
		app.step("tap 40 444"); // Play
		inScreen("PlayScreen kind 19");
		// How to play was shown once for this mode: the setting's default is "first time".
		assertEquals(2, panel().mode);
		// The flag is set once the game starts, which is why the last test's second game goes from
		// the card straight into play.
		assertTrue(panel().isSet(0));
	}

	@Test
	public void afterTheResultsOnePlaysAgainOrGoesBackToTheMainMenu() throws Exception {
		mainMenu();
		tapWhenIn("BonusLevel kind 23", 160, 55); // Play
		tapWhenIn("GameScreen kind 17", 40, 444); // Start
		tapWhenIn("BonusLevel kind 25", 40, 444); // Play
		// The ended game is kept so the play-again path can be shown to build a different
		// TetrisGame.
		TetrisGame first = gameOverByHardDrops();
		// choice(12) taps the dialog's value-12 button only when tapWhenIn evaluates it, after the
		// dialog is in.
		tapWhenIn("DialogScreen kind 28", choice(12)); // Yes: play again
		inScreen("PlayScreen kind 19");
		TetrisGame again = KeyHandler.currentState().getGame();
		assertNotSame(first, again);
		// A new game starts from a score of 0, so nothing carries over from the first game.
		assertEquals(0, again.score);
		gameOverByHardDrops();
		tapWhenIn("DialogScreen kind 28", choice(11)); // No: the main menu
		inScreen("BonusLevel kind 23");
		// The next game of the mode goes from the card straight in: its how-to was seen.
		app.step("tap 160 55"); // Play
		tapWhenIn("GameScreen kind 17", 40, 444); // Start
		inScreen("PlayScreen kind 19");
	}

	/** Hard drops until the stack reaches the top, then the results, then their Continue. */
	private TetrisGame gameOverByHardDrops() throws Exception {
		inScreen("PlayScreen kind 19");
		TetrisGame game = KeyHandler.currentState().getGame();
		// At most 80 hard drops, 60 ms apart, stopping as soon as the game reaches state 8.
		for (int n = 0; n < 80 && game.state != 8; n++) {
			app.step("key press R");
			app.step("wait 60");
		}
		assertEquals(8, game.state);
		inScreen("ResultScreen kind 13");
		// The results screen shows the game's final score as the text of value 9.
		assertEquals(String.valueOf(game.score), text(9));
		app.step("tap 40 444"); // Continue
		return game;
	}

	private void mainMenu() throws Exception {
		app.step("start");
		// After 8 s the splash accepts the centre key, which skips it to the main menu.
		app.step("wait 8000");
		app.step("key press DPAD_CENTER");
	}

	/** Waits until the screen is on top and in (phase 5: it takes keys, its entry is done). */
	private void inScreen(String top) throws Exception {
		// The condition is polled before any wait, so a screen that is already in returns at once.
		until(() -> app.top().equals(top) && level().phase == 5, 20000);
	}

	private void tapWhenIn(String top, int x, int y) throws Exception {
		inScreen(top);
		app.step("tap " + x + " " + y);
	}

	private void tapWhenIn(String top, BooleanSupplier ready) throws Exception {
		inScreen(top);
		// The supplier does its work when evaluated here, and assertTrue only checks its return; a
		// failed tap throws an AssertionError from inside it.
		assertTrue(ready.getAsBoolean());
	}

	/** Taps the middle of a dialog's choice (value 11 or 12). */
	private BooleanSupplier choice(int value) {
		return () -> {
			Widget button = (Widget) level().resources.getValue(value);
			try {
				app.step("tap " + (button.getAbsoluteX() + button.width / 2) + " "
						+ (button.getAbsoluteY() + button.height / 2));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return true;
		};
	}

	private void until(BooleanSupplier condition, int ms) throws Exception {
		// Polls every 50 ms. The timeout message names the top screen and its phase, so a stalled
		// flow shows where it stopped.
		for (int waited = 0; !condition.getAsBoolean(); waited += 50) {
			assertTrue("timed out on " + app.top() + " phase " + level().phase, waited < ms);
			app.step("wait 50");
		}
	}

	private static GameLevel level() {
		// Every screen these tests reach is a GameLevel; any other type would make the cast throw.
		return (GameLevel) GameEngine.getInstance().activeScreen;
	}

	private static ChargeState panel() {
		return App.getInstance().getBoardState();
	}

	/** The start-level list of the slot shown on the start-level screen. */
	private static ListMenu2 levels() {
		SlotLevel screen = (SlotLevel) level();
		// Child 1 of the slot picked by the board state's phase is that slot's start-level list.
		return (ListMenu2) screen.slots[panel().phase].getChildAt(1);
	}

	private static String text(int value) {
		// WrappedText.cast gives the text widget for the resource, and ByteStrings turns its text
		// buffer into a String.
		return ByteStrings.toText(WrappedText.cast(level().resources.getValue(value)).textBuffer);
	}
}
