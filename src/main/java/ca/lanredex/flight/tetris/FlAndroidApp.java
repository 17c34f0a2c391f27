/*
 * Hosts the game in an Android Activity: onCreate builds the view and game state, then starts a
 * background thread that loops until the activity is destroyed. On each pass the loop dispatches
 * queued key events. While the engine is not paused, it also advances the view by the elapsed
 * time, redraws when the current screen has rects, and drains the load queue. The time step and
 * the drain run under the shared lock. Pause and resume reach that thread only as codes posted to
 * the same event queue, and onDestroy blocks until the loop has returned.
 */
package ca.lanredex.flight.tetris;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import unnamed.AppContext;
import unnamed.CurrentScreenHolder;
import unnamed.GameEngine;
import unnamed.GameFactory;
import unnamed.GameView;
import unnamed.KeyEventQueue;
import unnamed.QueueUtil;
import unnamed.Stopwatch;
import unnamed.Vector3Utils;

public class FlAndroidApp extends Activity implements Runnable {

	/**
	 * Replaced by a fresh instance on each initGame call.
	 */
	public static AppContext context;
	public GameView gameView;
	/**
	 * Volatile because onDestroy writes it on the UI thread while run reads it on the game thread.
	 */
	public volatile boolean destroyed;
	public boolean configChanged;
	public Thread gameThread = new Thread();
	// game graphics device SURFACE dimensions
	public int width;
	public int height;
	public static FlAndroidApp instance;
	/**
	 * Created in onCreate before the game thread starts, so run never sees it null.
	 */
	public static Object lock;
	public String packageName = new String();

	public FlAndroidApp() {
		packageName = null;
		width = 320;
		height = 455;
		configChanged = false;
	}

	/**
	 * Without a dot, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public final int getResourceId(String type, String fileName) {
		initPackageName();
		// fileName must contain a dot, because the extension is cut off. For example, "title.png" is
		// looked up as "title" of the given resource type.
		int i = fileName.indexOf(".");
		fileName = fileName.substring(0, i);
		// getIdentifier returns 0 when no resource of that name and type exists.
		return getResources().getIdentifier(fileName, type, packageName);
	}

	public final void finishApp() {
		super.finish();
	}

	public final void initPackageName() {
		if (packageName == null) {
			// Needs instance set by onCreate. For example, "ca.lanredex.flight.tetris.FlAndroidApp"
			// gives "ca.lanredex.flight.tetris".
			packageName = new String(instance.getClass().getName());
			packageName = packageName.substring(0,
					packageName.lastIndexOf('.'));
		}
	}

	/**
	 * Exceptions are only logged, so onCreate still starts the game thread after a failed setup.
	 */
	public final void initGame() {
		try {
			context = new AppContext();
			CurrentScreenHolder.tryCreate(Vector3Utils.newVector(320, 455, 24));
			GameFactory.createGame();

		} catch (Exception exception) {
			Log.e("FlightApp", (new StringBuilder()).append(
					"InitializeFkApp except: ").append(exception).toString());
		}
	}

	public void onConfigurationChanged(Configuration configuration) {
		configChanged = true;
		// Any other orientation keeps the previous size.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = 480;
			height = 295;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = 320;
			height = 455;
		}
		super.onConfigurationChanged(configuration);
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// instance is set here because initPackageName reads it.
		lock = new Object();
		instance = this;
		gameView = new GameView(this);
		setContentView(gameView);
		initGame();
		// Until this line the field holds an unstarted Thread, whose join returns at once.
		gameThread = new Thread(this);
		gameThread.setPriority(Thread.MIN_PRIORITY);
		gameThread.start();
	}

	// Lifecycle

	public void onDestroy() {
		// The join is retried after each interruption, so the UI thread waits until run sees
		// destroyed and returns.
		boolean joining = true;
		super.onDestroy();
		destroyed = true;
		while (joining) {
			try {
				gameThread.join();
				joining = false;
			} catch (InterruptedException interruptedexception) {
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Pause and resume are sent as the codes 5 and 6 and handled at the game thread's next
		// dispatchAll.
		KeyEventQueue.getInstance().post(5);
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onResume() {
		super.onResume();
		KeyEventQueue.getInstance().post(6);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	public void run() {
		while (!destroyed) {
			// Events are dispatched on every pass, including while the engine is paused.
			KeyEventQueue.getInstance().dispatchAll();

			if (!GameEngine.getInstance().paused) {
				synchronized (lock) {
					gameView.advanceTime(Stopwatch.getInstance().elapsed());
				}
				if (CurrentScreenHolder.getInstance().hasRects()) {
					gameView.redraw();
				}
				synchronized (lock) {
					QueueUtil.drain(AppContext.current().loadQueue);
				}
			}
		}
	}

}
