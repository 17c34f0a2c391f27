/*
 * Checks the splash's minimum time: a DPAD_CENTER press 1000 ms after start leaves the splash on
 * top, and a press after a further 7500 ms, 8500 ms in all, brings up the main menu, kind 23.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app as it starts: the splash, then the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	@Test
	public void splashLeadsToTheMainMenuOnAKeyAfterItsMinimumTime() throws Exception {
		app.step("start");
		app.step("wait 1000");
		assertEquals("GameScreen2 kind 4", app.top());
		app.step("key press DPAD_CENTER");
		app.step("wait 500");
		// The early key has no delayed effect either: the splash is still on top 500 ms after it.
		assertEquals("GameScreen2 kind 4", app.top());
		app.step("wait 7000");
		app.step("key press DPAD_CENTER");
		app.step("wait 1500");
		assertEquals("BonusLevel kind 23", app.top());
	}
}
