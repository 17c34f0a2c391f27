/*
 * Android view that turns key, touch and size events into numbered entries in KeyEventQueue and
 * shows an offscreen RGB_565 bitmap. Presses and releases become events 1 and 2, touch move, down
 * and up become 7, 8 and 9 with coordinates, and a size change becomes 10. advanceTime pushes time
 * deltas to GameEngine, and redraw queues onDraw. Under FlAndroidApp.lock, onDraw points the
 * current CanvasRenderer at the offscreen canvas, flushes it and copies the buffer to the screen.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ca.lanredex.flight.tetris.FlAndroidApp;

public final class GameView extends View {
	/**
	 * Bound to buffer; createBuffer replaces both together, so they always refer to the same
	 * bitmap.
	 */
	private Canvas canvas;
	private boolean initialized;
	private Bitmap buffer;
	/**
	 * Time passed to the previous advanceTime call; the next delta is measured from it.
	 */
	private int lastTime = 0;

	public GameView(Context context) {
		super(context);
		this.initialized = false;
		this.setFocusable(true);
		// The offscreen buffer is fixed at 320x455 here, whatever size the view later gets.
		this.createBuffer(320, 455);
	}

	/**
	 * True for key codes 3 to 6 and 24 to 26; both key handlers then return false and enqueue
	 * nothing, leaving the key to the system.
	 */
	private static boolean isNavigationKey(int keyCode) {
		boolean result;
		switch (keyCode) {
			case 3: // HOME
			case 4: // BACK
			case 5: // CALL
			case 6: // ENDCALL
			case 24:// VOLUME_UP
			case 25:// VOLUME_DOWN
			case 26:// POWER
			{
				result = true;
				break;
			}
			default: {
				result = false;
			}
		}
		return result;
	}

	public final void redraw() {
		// postInvalidate can be called off the UI thread; it only queues a later onDraw.
		super.postInvalidate();
	}

	/**
	 * The first call has lastTime 0, so the delta equals time. The surface size is sent only
	 * after a configuration change.
	 */
	public final void advanceTime(int time) {
		if (FlAndroidApp.instance.configChanged) {
			GameEngine.getInstance().resize(FlAndroidApp.instance.width,
					FlAndroidApp.instance.height);
		}
		// For example, calls at 100 and then 140 give updateHold(140, 40).
		GameEngine.getInstance().updateHold(time, time - this.lastTime);
		this.lastTime = time;
	}

	public final void createBuffer(int width, int height) {
		// RGB_565 stores 2 bytes per pixel and has no alpha channel.
		this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		this.canvas = new Canvas();
		this.canvas.setBitmap(this.buffer);
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn while the engine is paused.
		if (!GameEngine.getInstance().paused) {
			// Rendering into the shared canvas happens under lock.
			synchronized (FlAndroidApp.lock) {
				if (!this.initialized) {
					this.initialized = true;
				}
				// The cast assumes the current screen holder is a CanvasRenderer.
				CanvasRenderer renderer = (CanvasRenderer) CurrentScreenHolder.getInstance();
				// Clips at the view's size, which may differ from the buffer's.
				renderer.setBounds((short) 0, (short) 0, (short) this.getWidth(), (short) this.getHeight());
				// The renderer draws into the offscreen canvas, and drawBitmap below then copies
				// that canvas to the view at 0,0.
				renderer.canvas = this.canvas;
				CurrentScreenHolder.flush();
				if (this.buffer != null) {
					canvas.drawBitmap(this.buffer, 0.0f, 0.0f, null);
				}
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (isNavigationKey(keyCode)) {
			handled = false;
		} else {
			// Auto-repeats are consumed without being queued, so holding a key yields a single
			// event 1.
			if (event.getRepeatCount() > 0) {
				handled = true;
			} else {
				KeyEventQueue.getInstance().enqueue(1, keyCode);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (isNavigationKey(keyCode)) {
			handled = false;
		} else {
			if (event.getRepeatCount() > 0) {
				handled = true;
			} else {
				KeyEventQueue.getInstance().enqueue(2, keyCode);
				handled = true;
			}
		}

		return handled;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are cast to short and packed, just as touch coordinates are.
		KeyEventQueue.getInstance().postPacked(10, (short) w, (short) h);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Float coordinates are truncated to short.
		short x = (short) event.getX();
		short y = (short) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				KeyEventQueue.getInstance().postPacked(8, x, y);
				break;
			}
			case MotionEvent.ACTION_UP: {
				KeyEventQueue.getInstance().postPacked(9, x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				KeyEventQueue.getInstance().postPacked(7, x, y);
			}
		}
		// Returning true consumes every touch action, including ones that post nothing.
		return true;
	}
}
