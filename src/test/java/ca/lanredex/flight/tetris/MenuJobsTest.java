/*
 * Walks the main menu by keys and taps. It checks that each item opens its screen and that Back
 * returns to the menu, and it checks help's page turns, the about screen's version text and both
 * exit dialogs. ready waits for phase 5, when a screen takes keys, and shown waits for phase 4,
 * when taps already work; each step uses the wait that fits the input it sends next. Both poll 100
 * times at 100 ms before failing. mainMenu must run first in every test.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ByteStrings;
import unnamed.GameEngine;
import unnamed.GameLevel;
import unnamed.ListMenu2;
import unnamed.WrappedText;

/** The main menu and what it leads to: its screens, about, help and quit. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {

	private static final String MENU = "BonusLevel kind 23";

	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	private GameLevel level() {
		return (GameLevel) GameEngine.getInstance().activeScreen;
	}

	/** Waits until the screen is on top and takes keys (its intro has run: phase 5). */
	private void ready(String screen) throws Exception {
		// The failure message after the loop names what is on top instead, so a test that never
		// reaches the screen shows where it stopped.
		for (int i = 0; i < 100; i++) {
			if (app.top().equals(screen) && level().phase == 5) {
				return;
			}
			app.step("wait 100");
		}
		fail("expected " + screen + " ready, on top: " + app.top());
	}

	/** Waits until the screen is on top and built (phase 4: its intro runs; taps work already). */
	private void shown(String screen) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (app.top().equals(screen) && level().phase >= 4) {
				return;
			}
			app.step("wait 100");
		}
		fail("expected " + screen + " shown, on top: " + app.top());
	}

	/** Starts the app and skips the splash by key, as soon as it takes one. */
	private void mainMenu() throws Exception {
		app.step("start");
		// Up to 60 rounds of 300 ms, each pressing centre, because the splash ignores keys until
		// it is ready; the loop stops once the menu is on top.
		for (int i = 0; i < 60 && !app.top().equals(MENU); i++) {
			app.step("wait 300");
			app.step("key press DPAD_CENTER");
		}
		ready(MENU);
	}

	/** Moves the main menu's selection down to item n and chooses it with the centre key. */
	private void choose(int n) throws Exception {
		// Counts down from the first item, so the menu's selection must be at item 0 when this is
		// called.
		for (int i = 0; i < n; i++) {
			app.step("key press DPAD_DOWN");
			app.step("wait 50");
		}
		app.step("key press DPAD_CENTER");
	}

	private String text(int value) {
		return ByteStrings.toText(((WrappedText) level().resources.getValue(value)).textBuffer);
	}

	private void draw() {
		// The bitmap is 320 by 455 pixels. Only the drawing's completing without an exception is
		// checked; nothing in the bitmap is read.
		Bitmap bitmap = Bitmap.createBitmap(320, 455, Bitmap.Config.ARGB_8888);
		synchronized (FlAndroidApp.lock) {
			// Drawing happens under the lock, so it does not run at the same time as the app's
			// thread changing the widgets.
			app.app().gameView.draw(new Canvas(bitmap));
		}
	}

	@Test
	public void eachMainMenuItemOpensItsScreenByKeysAndTheBackSoftKeyReturnsToIt() throws Exception {
		// Listed in menu order: item i is reached by i presses of DPAD_DOWN before centre.
		String[] screens = {"GameScreen kind 17", "BonusLevel kind 21", "GameLevel kind 24",
				"SettingsMenu kind 26", "BonusLevel kind 12", "GameLevel kind 11", "DialogScreen kind 28"};
		mainMenu();
		for (int item = 0; item < screens.length; item++) {
			choose(item);
			shown(screens[item]);
			// The right soft key (Back; on the game's card too), tapped.
			app.step("tap 280 444");
			ready(MENU);
		}
	}

	@Test
	public void helpTurnsItsPagesByKeyAndArrowAboutShowsTheVersionAndItsExitOnlyNoticeEnds() throws Exception {
		mainMenu();
		choose(4);
		ready("BonusLevel kind 12");
		ListMenu2 pages = (ListMenu2) level().menuList;
		assertEquals(0, pages.selectedIndex);
		app.step("key press DPAD_DOWN");
		app.step("wait 400");
		assertEquals(1, pages.selectedIndex);
		// The page's text stands line under line (the fonts' line pitch), and draws.
		WrappedText page = (WrappedText) pages.getToggleItem(1).getChildAt(0);
		// A height greater than three line heights shows that the page's text wrapped into several
		// lines.
		assertTrue(page.height > 3 * page.getLineHeight());
		draw();
		// The taps at x 18 and x 302 on row 409 hit the list's left and right arrows: the page
		// goes back to 0, then on to 1.
		app.step("tap 18 409");
		app.step("wait 400");
		assertEquals(0, pages.selectedIndex);
		app.step("tap 302 409");
		app.step("wait 400");
		assertEquals(1, pages.selectedIndex);
		app.step("key press SOFT_RIGHT");
		ready(MENU);
		choose(5);
		ready("GameLevel kind 11");
		assertEquals("4.34.6", text(9));
		app.step("key press SOFT_LEFT");
		ready("DialogScreen kind 28");
		assertEquals("Thank you", text(5));
		// No choice but the exit.
		app.step("key press DPAD_CENTER");
		app.step("wait 300");
		// The centre key leaves the notice on top, because the notice offers no choice except the
		// exit.
		assertEquals("DialogScreen kind 28", app.top());
		app.step("key press SOFT_RIGHT");
		app.step("wait 1000");
		// "closed" is what the launcher reports once the activity has ended.
		assertEquals("closed", app.top());
	}

	@Test
	public void theExitSoftKeyAsksFirstThenQuitEndsTheActivity() throws Exception {
		mainMenu();
		app.step("key press SOFT_RIGHT");
		ready("DialogScreen kind 28");
		app.step("key press DPAD_CENTER");
		app.step("wait 1000");
		assertEquals("closed", app.top());
	}
}
