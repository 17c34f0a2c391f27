/*
 * Drives the app's activity under Robolectric from a text script, one step per line. After every
 * step it draws the game view into a PNG and prints a status line. main runs the single JUnit test
 * run(), which takes the script path from the "script" system property, clears old pictures and
 * feeds each non-empty line through step. step splits the line into words and perform dispatches
 * on the first word to lifecycle calls, key or touch events, or a timed wait. The main looper is
 * then drained, and an activity that finished itself is closed. The controller field holds the
 * current activity and is replaced on each start; steps other than start expect one to exist.
 */
package ca.lanredex.flight.tetris;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.GameEngine;
import unnamed.GameLevel;
import unnamed.NavigableScreen;

/**
 * The start command: runs FlAndroidApp under Robolectric on a script of steps, one a line
 * ("#" starts a comment):
 *
 *   start | close | restart     build the activity (onCreate..onResume), destroy it, or both:
 *                               a new activity on the same files
 *   pause | resume              onPause / onResume
 *   land | port                 turn the device (onConfigurationChanged)
 *   key down|up|press CODE      an Android key code, by number or name (DPAD_CENTER, BACK, 8)
 *   tap | press | move | release X Y   touch at x, y on the GameView (tap = press and release)
 *   wait MS                     let the app's game thread run for MS ms
 *
 * After each step it saves what the GameView shows as NN-step.png in the folder -Dout names, and
 * prints the step and the screen on top (GameEngine's activeScreen: its class and kind).
 * It is no test: main() runs it through JUnit, which gives it Robolectric's Android.
 */
@RunWith(RobolectricTestRunner.class)
// HVGA: the 320x480 screen that the app's 320x455 and 480x295 layouts are made for.
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptLauncher {

	/**
	 * Null until the first start. close leaves it pointing at the destroyed activity, which shoot
	 * and top detect through isDestroyed.
	 */
	private ActivityController<FlAndroidApp> controller;
	/**
	 * Time of the last ACTION_DOWN. Every later move or up event of the same gesture reports it as
	 * its down time.
	 */
	private long downTime;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(ScriptLauncher.class);
		for (Failure failure : result.getFailures()) {
			// Only the traces are printed here; success or failure reaches the caller through the
			// exit code below.
			System.err.println(failure.getTrace());
		}
		// The app's game thread is no daemon.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The script path must be given with -Dscript; the output folder defaults to target/shots.
		File script = new File(System.getProperty("script"));
		File out = new File(System.getProperty("out", "target/shots"));
		out.mkdirs();
		// Only .png files are removed, so other files in the folder stay, and each run numbers its
		// pictures from 01 again.
		for (File old : out.listFiles((dir, name) -> name.endsWith(".png"))) {
			old.delete();
		}
		System.out.println("Pictures in " + out.getAbsolutePath());
		int n = 0;
		for (String line : Files.readAllLines(script.toPath())) {
			// Everything from the first "#" to the end of the line is dropped before trimming. So
			// "tap 10 20 # drop" becomes "tap 10 20", and a comment-only line is skipped without
			// taking a number.
			String step = line.replaceAll("#.*", "").trim();
			if (step.isEmpty()) {
				continue;
			}
			n++;
			String[] word = step(step);
			// The name joins the step's words with dashes: a third step "key press DPAD_CENTER"
			// gives 03-key-press-DPAD_CENTER.png.
			String picture = String.format("%02d-%s.png", n, String.join("-", word));
			// shoot returns false when no live activity exists, so the printed line names no file.
			if (!shoot(new File(out, picture))) {
				picture = "(no activity)";
			}
			// Columns are the step number, the step padded to 22 characters, top() padded to 28,
			// then the picture name.
			System.out.printf("%02d %-22s %-28s %s%n", n, step, top(), picture);
		}
	}

	/** Performs one step of a script (tests use this too) and returns its words. */
	public String[] step(String step) throws Exception {
		// Splitting on runs of whitespace lets steps use any spacing between words.
		String[] word = step.trim().split("\\s+");
		perform(word);
		// Runs only what is already due, so redraws and callbacks posted by the step finish before
		// the picture is taken.
		runLooper(0);
		// An activity that called finish during the step is torn down here, so the next shoot and
		// top report it as closed.
		closeIfFinished();
		return word;
	}

	/** The activity that runs now. */
	public FlAndroidApp app() {
		// After close this still returns the destroyed activity; before the first start controller
		// is null.
		return controller.get();
	}

	private void perform(String[] word) throws Exception {
		switch (word[0]) {
			case "start":
				start();
				break;
			case "close":
				close();
				break;
			case "restart":
				close();
				start();
				break;
			case "pause":
				controller.pause();
				break;
			case "resume":
				controller.resume();
				break;
			case "land":
			case "port":
				// The "+" adds the orientation to the current qualifiers, so the application's
				// resources report the new orientation before a copy of that configuration is
				// handed to configurationChange.
				RuntimeEnvironment.setQualifiers("+" + word[0]);
				controller.configurationChange(
						new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
				break;
			case "key":
				// A number is taken as the raw key code; anything else gets the KEYCODE_ prefix,
				// so "BACK" looks up KEYCODE_BACK.
				int code = word[2].matches("\\d+") ? Integer.parseInt(word[2])
						: KeyEvent.keyCodeFromString("KEYCODE_" + word[2]);
				// "press" is neither "up" nor "down", so it sends both events; "down" sends only
				// the down event and "up" only the up event.
				if (!word[1].equals("up")) {
					key(KeyEvent.ACTION_DOWN, code);
				}
				if (!word[1].equals("down")) {
					key(KeyEvent.ACTION_UP, code);
				}
				break;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, word);
				touch(MotionEvent.ACTION_UP, word);
				break;
			case "press":
				touch(MotionEvent.ACTION_DOWN, word);
				break;
			case "move":
				touch(MotionEvent.ACTION_MOVE, word);
				break;
			case "release":
				touch(MotionEvent.ACTION_UP, word);
				break;
			case "wait":
				// Real time for the game thread; the main looper's clock follows it.
				long last = System.currentTimeMillis();
				// The wait sleeps in slices of at most 10 ms, and after each slice it advances the
				// looper by the time measured. For "wait 25" that is about 10, 10 and 5 ms. The
				// loop stops once the measured time reaches end, even when a sleep overshoots, and
				// "wait 0" does nothing.
				long end = last + Long.parseLong(word[1]);
				while (last < end) {
					Thread.sleep(Math.min(10, end - last));
					long now = System.currentTimeMillis();
					runLooper(now - last);
					last = now;
				}
				break;
			default:
				// An unknown first word ends the run here; JUnit records it as a failure and main
				// exits with 1.
				throw new IllegalArgumentException("unknown step: " + String.join(" ", word));
		}
	}

	/** ActivityController.setup(), but the looper runs while the game thread waits (below). */
	private void start() throws Exception {
		// Robolectric decodes no sound: each raw sound plays as silence for the length its WAV
		// header gives. Robolectric's own end event would start a looping sound's next loop twice,
		// so the loops would double each time; this end rewinds a looping sound in place, and the
		// player schedules the next end once.
		ShadowMediaPlayer.MediaEvent end = (player, shadow) -> {
			if (player.isLooping()) {
				shadow.setCurrentPosition(0);
				shadow.setCurrentPosition(-shadow.getCurrentPositionRaw());
			} else {
				// A sound that does not loop stops and calls its completion listener, so the app
				// sees the end as it would on a device.
				shadow.doStop();
				shadow.invokeCompletionListener();
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		// Each field of R.raw holds a resource id, so every raw sound gets its MediaInfo before
		// the activity creates any player.
		for (Field raw : R.raw.class.getFields()) {
			int id = raw.getInt(null);
			try (InputStream in = new BufferedInputStream(app.getResources().openRawResource(id))) {
				AudioInputStream audio = AudioSystem.getAudioInputStream(in);
				// Length in ms is frames × 1000 / frame rate: 22050 frames at 22050 frames per
				// second give 1000 ms.
				int ms = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(ms, 0);
				// Removing the events the MediaInfo starts with leaves the end event scheduled at
				// ms as the only one.
				info.events.clear();
				info.scheduleEventAtOffset(ms, end);
				// The info is keyed by the android.resource URI made from package name and id,
				// which has to match the data source the app gives its players.
				ShadowMediaPlayer.addMediaInfo(
						DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id), info);
			}
		}
		controller = Robolectric.buildActivity(FlAndroidApp.class).create();
		// The rest of setup runs under the same lock that runLooper takes. This keeps these
		// lifecycle calls and the looper work they post from interleaving with the game thread's
		// turns.
		synchronized (FlAndroidApp.lock) {
			controller.start().postCreate(null).resume().visible().topActivityResumed(true);
		}
	}

	/**
	 * Runs the main looper (ms == 0: what is due now) under the app's render lock, as onDraw does:
	 * the game thread posts a redraw on each turn of its loop, which the looper would never catch
	 * up with while that thread runs.
	 */
	private void runLooper(long ms) {
		synchronized (FlAndroidApp.lock) {
			// With 0, idle() runs only tasks due now without moving the clock. Otherwise idleFor
			// advances the clock by ms and runs everything that falls due.
			if (ms == 0) {
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
			}
		}
	}

	/** As Android does on finish or on closing the app: pause, stop, destroy. */
	private void close() {
		Activity activity = controller.get();
		// On an activity that is already destroyed this does nothing, so "restart" after the app
		// finished itself only starts a new one.
		if (!activity.isDestroyed()) {
			// A paused activity, for example after a "pause" step, goes straight to stop.
			if (activity.isResumed()) {
				controller.pause();
			}
			controller.stop().destroy();
		}
	}

	private void closeIfFinished() {
		// controller is null before the first start, so steps before it pass through here.
		if (controller != null && controller.get().isFinishing()) {
			close();
		}
	}

	/**
	 * Input goes to the window's root view, as ViewRootImpl delivers it. A key takes the window
	 * out of touch mode (the focusable GameView takes focus), a touch puts it back in.
	 */
	private View window(boolean touch) {
		View root = controller.get().getWindow().getDecorView();
		// The mode changes only when it differs. The looper then runs so the focus change settles
		// before the event is dispatched.
		if (root.isInTouchMode() != touch) {
			root.getViewRootImpl().touchModeChanged(touch);
			runLooper(0);
		}
		return root;
	}

	private void key(int action, int code) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with a repeat count of 0, so each key event
		// stands alone.
		window(false).dispatchKeyEvent(new KeyEvent(now, now, action, code, 0));
	}

	private void touch(int action, String[] word) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		int[] at = new int[2];
		// Script coordinates are relative to the GameView, and its window location is added so the
		// decor view routes them to it: a GameView at (0, 25) turns "tap 10 10" into 10, 35.
		controller.get().gameView.getLocationInWindow(at);
		MotionEvent event = MotionEvent.obtain(downTime, now, action,
				Float.parseFloat(word[1]) + at[0], Float.parseFloat(word[2]) + at[1], 0);
		window(true).dispatchTouchEvent(event);
		// After dispatch the event goes back to MotionEvent's pool.
		event.recycle();
	}

	private boolean shoot(File file) throws Exception {
		if (controller == null || controller.get().isDestroyed()) {
			return false;
		}
		View view = controller.get().gameView;
		// The bitmap takes the view's current laid-out size; createBitmap rejects a width or
		// height of 0, so the view must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the GameView is drawn, not the whole window; NATIVE graphics mode gives the canvas
		// real pixels.
		view.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		return true;
	}

	public String top() {
		if (controller == null || controller.get().isDestroyed()) {
			return "closed";
		}
		// Reads the engine singleton, so it reports whichever screen the game thread set last.
		NavigableScreen screen = GameEngine.getInstance().activeScreen;
		if (screen instanceof GameLevel) {
			// A GameLevel also shows its kind byte, for example "GameLevel kind 10".
			return screen.getClass().getSimpleName() + " kind " + ((GameLevel) screen).kind;
		}
		return screen == null ? "no screen" : screen.getClass().getSimpleName();
	}
}
