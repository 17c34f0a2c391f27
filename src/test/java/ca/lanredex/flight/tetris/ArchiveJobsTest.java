/*
 * Checks that every screen record listed in SCREENS loads in each of five languages and in both
 * orientations. The app is started and turned through ScriptLauncher steps, then its own
 * TileManager is called directly while FlAndroidApp.lock is held, so the app's thread never sees
 * the swapped slots. The slot array and the language's locale are put aside first and restored in
 * a finally block, which leaves the app's own loaded state in place even when an assertion fails
 * partway.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Difficulty;
import unnamed.DisplayGroup;
import unnamed.MainScreen;
import unnamed.SaveReader;
import unnamed.TileManager;

/** The resource archive (assets Tetris.0) as the app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveJobsTest {

	/** The screen kinds of the screen map, each the TileManager slot of its record. */
	private static final byte[] SCREENS = {4, 10, 11, 12, 13, 14, 15, 17, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28};

	/**
	 * Each test gets its own launcher, and the close step after every test ends that launcher's
	 * app.
	 */
	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	/**
	 * Every screen's record, with the records it joins (texts, fonts, tables, frame, pieces), loads
	 * in each language and orientation through the app's own TileManager, each into its holder.
	 * The app's own loaded slots are put aside meanwhile and given back.
	 */
	@Test
	public void everyScreenLoadsInEachLanguageAndOrientation() throws Exception {
		app.step("start");
		app.step("wait 1000");
		for (String turn : new String[] {"port", "land"}) {
			app.step(turn);
			app.step("wait 500");
			// The effective mode is 1 in landscape and 0 in portrait, so this confirms the turn
			// has reached the main screen before anything loads in that orientation.
			assertEquals(turn, turn.equals("land") ? 1 : 0, MainScreen.getCurrent().getEffectiveMode());
			synchronized (FlAndroidApp.lock) {
				TileManager tiles = TileManager.instance();
				Difficulty language = Difficulty.getCurrent();
				SaveReader[] kept = tiles.slots;
				short level = language.locale;
				try {
					// An empty array of the same length means getLayerLoaded cannot return a
					// record the app loaded earlier; every record is read from the archive.
					tiles.slots = new SaveReader[kept.length];
					for (int index = 0; index < 5; index++) {
						language.setIndex(index);
						// The language's texts and the screens that join them are read again.
						for (byte slot : SCREENS) {
							tiles.slots[slot] = null;
						}
						// Slots 1, 5 and 18, which the screens join, are emptied too, so they are
						// also read again for the new language.
						for (byte slot : new byte[] {1, 5, 18}) {
							tiles.slots[slot] = null;
						}
						for (byte kind : SCREENS) {
							SaveReader screen = tiles.getLayerLoaded(kind, false);
							String where = turn + ", language " + index + ", kind " + kind;
							// The message names the orientation, language index and kind, so a
							// failure shows exactly which combination did not load.
							assertTrue(where, screen.isLoaded());
							assertTrue(where, screen.getValue(0) instanceof DisplayGroup);
						}
					}
				} finally {
					tiles.slots = kept;
					language.locale = level;
				}
			}
		}
	}
}
