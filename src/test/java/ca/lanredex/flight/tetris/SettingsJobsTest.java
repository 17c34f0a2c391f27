/*
 * Drives the settings screen with key steps and checks what each change does elsewhere: the game
 * screen, the texts after a language reload, the display-mode list, the layout after turning the
 * device, and the Robolectric shadows of MediaPlayer and Vibrator. Menu rows are reached by
 * pressing DPAD_DOWN from the row last used, and a choice is a direction key followed by
 * DPAD_CENTER. Screens are reached by fixed waits rather than polling, and most helpers assert the
 * screen they expect, so a slow screen fails at the step that waited.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Vibrator;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

import unnamed.Component;
import unnamed.ByteStrings;
import unnamed.GameAccess;
import unnamed.GameEngine;
import unnamed.GameLevel;
import unnamed.App;
import unnamed.ListMenu2;
import unnamed.MainScreen;
import unnamed.PlayScreen;
import unnamed.Settings;
import unnamed.SoundController;
import unnamed.WrappedText;

/**
 * Settings and what each row changes, the language change, the display-mode list and turning the
 * device, and the sounds and vibration that the settings allow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {

	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	@Test
	public void settingsRowsTakeEffectInTheGame() throws Exception {
		openSettings();
		// Rows are counted from the current selection, so row(1) here moves one row on from where
		// row(4) left it.
		row(4);
		choose("DPAD_LEFT"); // how to play: first time -> never
		row(1);
		choose("DPAD_RIGHT"); // ghost piece: on -> off
		assertEquals(1, game().getBoardState().mode);
		assertFalse(settings().ghostOn);
		back();
		// With the how-to set to never, one tap after the card leads straight to the game, where
		// playWithHowTo needs two.
		app.step("tap 160 52"); // Play: the mode's card
		app.step("wait 1200");
		app.step("tap 40 444"); // Start: no how-to any more, the game
		app.step("wait 1500");
		assertEquals("PlayScreen kind 19", app.top());
		// A hidden ghostTray shows that the ghost setting reached the game screen.
		assertFalse(((PlayScreen) level()).ghostTray.visible);
	}

	@Test
	public void languageChangeReloadsAndShowsTheNewTexts() throws Exception {
		openSettings();
		row(6);
		choose("DPAD_LEFT"); // English -> Deutsch
		// The watcher is registered before the Back tap, so the reload screen, which is on top
		// only briefly, is recorded.
		List<String> shown = watchScreens();
		app.step("tap 290 444"); // Back
		app.step("wait 3000");
		// GameLevel kind 10 between the settings and the main menu is the reload screen that
		// ArchiveGen stores as record 10 of slot 10.
		assertEquals(Arrays.asList("SettingsMenu kind 26", "GameLevel kind 10", "BonusLevel kind 23"), shown);
		// An item's caption is its child 0, the text widget that ArchiveGen.item puts in every
		// menu item.
		assertEquals("Spielen", text((WrappedText) board().getToggleItem(0).getChildAt(0)));
		assertEquals("Auswählen", text(level().softKeyLabels[0]));
		assertEquals("Ende", text(level().softKeyLabels[1]));
	}

	@Test
	public void displayModeListAndTurningTheDeviceOnMenus() throws Exception {
		mainMenu();
		app.step("tap 160 172"); // Help
		app.step("wait 1500");
		app.step("tap 40 444"); // its soft key Display
		app.step("wait 1500");
		assertEquals("BonusLevel kind 22", app.top());
		// Only the automatic mode is allowed here: the other three are hidden.
		for (int i = 0; i < 3; i++) {
			assertFalse(board().getToggleItem(i).visible);
		}
		// Selection index 3 is the one item left visible.
		assertEquals(3, board().selectedIndex);
		app.step("tap 40 444"); // Select
		app.step("wait 1500");
		assertEquals("BonusLevel kind 12", app.top());
		// Select sets MainScreen mode 4 and goes back to the Help screen, kind 12.
		assertEquals(4, MainScreen.getCurrent().mode);
		app.step("land");
		app.step("wait 1500");
		assertEquals("BonusLevel kind 12", app.top());
		// Landscape gives a 480 by 295 layout and portrait 320 by 455; both the layout and the
		// screen's holder must follow, so a screen left at the old size fails here.
		assertLayout(480, 295);
		app.step("port");
		app.step("wait 1500");
		assertLayout(320, 455);
	}

	@Test
	public void musicSoundsAndVibrationPlayWhenOn() throws Exception {
		openSettings();
		row(1);
		// The first player is kept to check that changing the track releases it: END is the state
		// Robolectric's ShadowMediaPlayer gives a released player.
		MediaPlayer first = sound().musicChannel.soundPlayer.player;
		choose("DPAD_RIGHT"); // music: track 1 -> track 2, which it plays once
		assertPlays(sound().musicChannel.soundPlayer.player, "music_b", false);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState()); // released
		row(2);
		choose("DPAD_RIGHT"); // vibration: on -> off
		choose("DPAD_LEFT"); // and on again, which vibrates
		// "vibrator" is the service name that Context.VIBRATOR_SERVICE holds; the shadow shows the
		// 750 ms buzz that turning vibration on gives.
		ShadowVibrator vibrator = shadowOf((Vibrator) app.app().getSystemService("vibrator"));
		assertTrue(vibrator.isVibrating());
		assertEquals(750, vibrator.getMilliseconds());
		back();
		playWithHowTo();
		// In the game the same track plays again, now looping.
		assertPlays(sound().musicChannel.soundPlayer.player, "music_b", true);
		key("R"); // hard drop
		assertPlays(sound().sfxChannel.soundPlayer.player, "harddrop", false);
	}

	@Test
	public void musicSoundsAndVibrationStaySilentWhenOff() throws Exception {
		openSettings();
		row(1);
		// Two steps right on the music row, a plain key and then a choice, reach the off option,
		// which musicTrack then reads as 2.
		key("DPAD_RIGHT");
		choose("DPAD_RIGHT"); // music: off
		// Each row(1) moves from the row just set to the next one down.
		row(1);
		choose("DPAD_RIGHT"); // sound: off
		row(1);
		choose("DPAD_RIGHT"); // vibration: off
		assertEquals(2, settings().musicTrack);
		assertFalse(settings().soundOn);
		assertFalse(settings().vibrationOn);
		back();
		playWithHowTo();
		key("R"); // hard drop
		assertFalse(played(sound().musicChannel.soundPlayer.player));
		assertFalse(played(sound().sfxChannel.soundPlayer.player));
		synchronized (FlAndroidApp.lock) {
			// No game over happens here, so the buzz is asked for directly; with vibration off
			// nothing vibrates.
			sound().vibrate(750); // the game-over buzz
		}
		assertFalse(shadowOf((Vibrator) app.app().getSystemService("vibrator")).isVibrating());
	}

	@Test
	public void turningTheDeviceInPlayPausesAndResumesTheGameInTheNewLayout() throws Exception {
		mainMenu();
		playWithHowTo();
		PlayScreen play = (PlayScreen) level();
		app.step("land");
		app.step("wait 1500");
		assertEquals("BonusLevel kind 27", app.top());
		assertLayout(480, 295);
		app.step("tap 440 284"); // Resume
		app.step("wait 1500");
		assertEquals("PlayScreen kind 19", app.top());
		// The resumed screen is the same PlayScreen object, not a new one built for the new
		// layout, and it has taken the landscape size.
		assertTrue(level() == play);
		assertTrue(play.visible);
		assertLayout(480, 295);
	}

	// ---- steps

	private void mainMenu() throws Exception {
		app.step("start");
		// 8500 ms is past the splash's minimum time, which StartJobsTest shows is over 1000 ms and
		// under 8500 ms.
		app.step("wait 8500");
		app.step("key press DPAD_CENTER"); // leave the splash
		app.step("wait 1500");
	}

	private void openSettings() throws Exception {
		mainMenu();
		app.step("tap 160 142");
		app.step("wait 2600");
		assertEquals("SettingsMenu kind 26", app.top());
	}

	/** From the main menu: Play, the mode's card, how to play, then the game. */
	private void playWithHowTo() throws Exception {
		app.step("tap 160 52");
		app.step("wait 1200");
		app.step("tap 40 444");
		app.step("wait 1200");
		app.step("tap 40 444");
		app.step("wait 1500");
		assertEquals("PlayScreen kind 19", app.top());
	}

	/** Moves the settings selection down by n rows. */
	private void row(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			key("DPAD_DOWN");
		}
	}

	/** Moves the row's option and applies it with Select. */
	private void choose(String direction) throws Exception {
		key(direction);
		key("DPAD_CENTER");
	}

	/** Settings' right soft key, back to the main menu. */
	private void back() throws Exception {
		app.step("tap 290 444");
		app.step("wait 1500");
		assertEquals("BonusLevel kind 23", app.top());
	}

	private void key(String name) throws Exception {
		// Down and up are separate steps 80 ms apart, so the app sees a press and a release as two
		// events, and the 150 ms after lets the screen react before the next key.
		app.step("key down " + name);
		app.step("wait 80");
		app.step("key up " + name);
		app.step("wait 150");
	}

	/**
	 * The screens that come on top from now on. The reload screen stays only a few frames, so a
	 * watcher on the engine's timeline looks at every frame.
	 */
	private List<String> watchScreens() {
		// A Vector, whose methods are synchronized, because update adds to the list while the test
		// may read it.
		List<String> shown = new Vector<>();
		Component watcher = new Component() {
			@Override
			public void update(int time, int delta) {
				// A name is added only when it differs from the last one, so the list holds each
				// screen once per stay on top.
				if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(app.top())) {
					shown.add(app.top());
				}
			}
		};
		synchronized (FlAndroidApp.lock) {
			watcher.register();
		}
		return shown;
	}

	// ---- what the app holds

	private static App game() {
		return App.getInstance();
	}

	private static Settings settings() {
		return game().getSettings();
	}

	private static SoundController sound() {
		return game().getSound();
	}

	private static GameLevel level() {
		return (GameLevel) GameEngine.getInstance().activeScreen;
	}

	private static ListMenu2 board() {
		return (ListMenu2) level().menuList;
	}

	private static String text(WrappedText text) {
		return ByteStrings.toText(text.textBuffer);
	}

	/** Started, or already at the end of its sound (an effect is a fraction of a second). */
	private static boolean played(MediaPlayer player) {
		// A short effect can finish between the key and the check, so PLAYBACK_COMPLETED counts as
		// played as well as STARTED.
		ShadowMediaPlayer.State state = shadowOf(player).getState();
		return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
	}

	private void assertPlays(MediaPlayer player, String raw, boolean looping) {
		ShadowMediaPlayer shadow = shadowOf(player);
		assertTrue(played(player));
		// The raw resource name is turned into its id with getIdentifier and compared with the
		// source the shadow was given.
		assertEquals(app.app().getResources().getIdentifier(raw, "raw", app.app().getPackageName()),
				shadow.getSourceResId());
		assertEquals(looping, player.isLooping());
	}

	private static void assertLayout(int width, int height) {
		// Both the global layout from GameAccess and the active screen's holder are checked, so
		// the layout and the screen must agree.
		assertEquals(width, GameAccess.getLayout().getScreenWidth());
		assertEquals(height, GameAccess.getLayout().getScreenHeight());
		assertEquals(width, level().holder.width);
		assertEquals(height, level().holder.height);
	}
}
