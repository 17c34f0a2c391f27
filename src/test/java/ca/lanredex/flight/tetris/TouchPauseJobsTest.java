/*
 * Plays a game by taps on the portrait touch areas and walks the pause menu. It reads the game's
 * state straight from the TetrisGame held by handle 0 of KeyHandler's current state. play starts
 * the app, passes the splash, the mode's card and the how-to, and returns that game. tap waits 250
 * ms after each tap so the game has handled it before the checks. The app's own pause and resume
 * steps are used to reach the pause menu the way the system would.
 */
package ca.lanredex.flight.tetris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import unnamed.GameEngine;
import unnamed.KeyHandler;
import unnamed.SettingsMenu;
import unnamed.TetrisGame;

/**
 * Play by touch and the pause menu. The touch areas are the game screen's values 124-132 (portrait,
 * 320x455): rotate one way over the top of the field, the other way on the next box, left, soft
 * drop and right across the middle, hard drop at the bottom of the field, hold on the hold box,
 * and the soft key on the right of the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w320dp-h480dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchPauseJobsTest {

	private final ScriptLauncher app = new ScriptLauncher();

	@After
	public void close() throws Exception {
		app.step("close");
	}

	/** Start, skip the splash, Play: the mode's card, the how-to, then the game. */
	private TetrisGame play() throws Exception {
		app.step("start");
		app.step("wait 7500");
		app.step("key press DPAD_CENTER");
		app.step("wait 1200");
		app.step("tap 160 52");
		app.step("wait 1000");
		app.step("tap 40 444");
		app.step("wait 1000");
		app.step("tap 40 444");
		app.step("wait 1500");
		assertEquals("PlayScreen kind 19", app.top());
		return KeyHandler.currentState().getHandle((byte) 0).game;
	}

	private void tap(String at) throws Exception {
		app.step("tap " + at);
		app.step("wait 250");
	}

	@Test
	public void touchAreasPlayTheGame() throws Exception {
		TetrisGame game = play();
		// Left, right and rotation are checked on the current piece, so a piece of type 3 is
		// dropped first to let the rotation checks see a turn.
		if (game.currentPiece.getType() == 3) {
			// The O piece does not turn: drop it; the next one of the bag is another kind.
			tap("88 300");
			app.step("wait 500");
		}
		int x = game.currentPiece.x;
		tap("30 200");
		assertEquals("left", x - 1, game.currentPiece.x);
		tap("250 200");
		assertEquals("right", x, game.currentPiece.x);
		int r = game.currentPiece.rotation;
		tap("80 60");
		// Rotating on the field's top goes back one step: for r 0 the expected rotation is (0 + 3)
		// % 4 = 3; the tap on the next box then returns to r.
		assertEquals("rotate on the field's top", (r + 3) % 4, game.currentPiece.rotation);
		tap("220 80");
		assertEquals("rotate on the next box", r, game.currentPiece.rotation);
		int score = game.score;
		tap("88 200");
		// One soft-drop tap moves one row and adds one point, which is why the score is taken just
		// before it.
		assertEquals("soft drop: one row", score + 1, game.score);
		Object piece = game.currentPiece;
		tap("200 150");
		// Hold moves the current piece object into heldPiece, checked by identity rather than by
		// type.
		assertSame("hold", piece, game.heldPiece);
		piece = game.currentPiece;
		tap("88 300");
		app.step("wait 300");
		// The hard drop must add more than 20 on top of the score from before the soft drop, and a
		// new piece object must be current.
		assertTrue("hard drop scores its rows", game.score > score + 20);
		assertTrue("hard drop brings the next piece", game.currentPiece != piece);
		tap("280 444");
		app.step("wait 1000");
		assertEquals("soft key: pause", "BonusLevel kind 27", app.top());
	}

	@Test
	public void pauseMenuOffersSettingsAndAbandon() throws Exception {
		play();
		// Pausing and resuming the app during play lands on the pause menu, kind 27.
		app.step("pause");
		app.step("resume");
		app.step("wait 1200");
		assertEquals("the app paused", "BonusLevel kind 27", app.top());
		tap("160 82");
		app.step("wait 1000");
		assertEquals("SettingsMenu kind 26", app.top());
		// fromPauseMenu marks the settings screen as opened from the pause menu rather than from
		// the main menu.
		assertTrue("the in-game variant", ((SettingsMenu) GameEngine.getInstance().activeScreen).fromPauseMenu);
		tap("280 444");
		app.step("wait 1000");
		assertEquals("back", "BonusLevel kind 27", app.top());
		tap("160 142");
		app.step("wait 1000");
		assertEquals("abandon asks", "DialogScreen kind 28", app.top());
		// The tap at 200 222 falls on the Yes half of the dialog's choices; 100 222 in the next
		// test is No.
		tap("200 222");
		app.step("wait 1200");
		assertEquals("yes: the main menu", "BonusLevel kind 23", app.top());
	}

	@Test
	public void pausedGameStandsStillAndResumesAfterAbandonIsDeclined() throws Exception {
		TetrisGame game = play();
		tap("88 200");
		tap("280 444");
		app.step("wait 800");
		Object piece = game.currentPiece;
		// The piece, its row and the score are read after the pause menu has had 800 ms, and they
		// must be unchanged after the declined abandon.
		int y = game.currentPiece.y, score = game.score;
		tap("160 142");
		app.step("wait 1000");
		assertEquals("DialogScreen kind 28", app.top());
		tap("100 222");
		app.step("wait 1000");
		assertEquals("no: the pause menu", "BonusLevel kind 27", app.top());
		assertEquals("no fall while paused", y, game.currentPiece.y);
		// An app pause and resume while the pause menu is up, then Resume, must still give back
		// the same game, piece and score.
		app.step("pause");
		app.step("resume");
		app.step("wait 300");
		tap("160 52");
		app.step("wait 2500");
		assertEquals("resume", "PlayScreen kind 19", app.top());
		assertSame("the same game", game, KeyHandler.currentState().getHandle((byte) 0).game);
		assertSame(piece, game.currentPiece);
		assertEquals(score, game.score);
		assertTrue("it falls again", game.currentPiece.y > y);
	}

	@Test
	public void holdingAMoveAreaRepeatsUntilTheTouchLeavesIt() throws Exception {
		TetrisGame game = play();
		int x = game.currentPiece.x;
		// The press starts on the right area and moves below it after 100 ms; exactly one step
		// right must happen, so the repeat stops once the touch leaves.
		app.step("press 250 200");
		app.step("wait 100");
		app.step("move 250 400");
		app.step("wait 700");
		assertEquals("slid off after one step", x + 1, game.currentPiece.x);
		app.step("release 250 400");
		app.step("press 30 200");
		app.step("wait 800");
		// A press held on the left area for 800 ms repeats: x must end at least two columns left
		// of where it began.
		assertTrue("held: repeats", game.currentPiece.x < x - 1);
		app.step("release 30 200");
		app.step("wait 100");
		// x is read 100 ms after the release, and 500 ms later it must not have moved.
		x = game.currentPiece.x;
		app.step("wait 500");
		assertEquals("released: stops", x, game.currentPiece.x);
	}
}
