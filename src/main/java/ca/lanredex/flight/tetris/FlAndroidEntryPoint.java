/*
 * Hosts a game in an Android activity. The first instance becomes the main activity: it builds a
 * GameView inside a ViewSwitcher and runs a loop on its own thread. Later instances only count
 * themselves as children of it. Each pass of the loop drains a task queue, then either sleeps
 * while paused or updates the state with the clock's time and elapsed delta, draws a frame and
 * processes the frame items. startGame must run after onCreate has created the view and the
 * thread. Destroying the main instance stops the loop, waits for the thread and exits the process.
 */
package ca.lanredex.flight.tetris;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import java.util.Vector;

import unnamed.GameManager;
import unnamed.Clock;
import unnamed.TaskQueue;
import unnamed.GameState;
import unnamed.GameView;
import unnamed.PendingResult;

public class FlAndroidEntryPoint extends Activity implements Runnable {
    public GameView gameView;
    public Thread gameThread;
    public ViewSwitcher viewSwitcher;
    public long lastFrameTime;
    public boolean isChild = false;
    public int childCount = 0;
    public PendingResult[] pendingResults = new PendingResult[16];

    /**
     * Cuts from the first dot onward, so "logo.png" looks up "logo". resourceRef is the resource
     * type given to getIdentifier, which returns 0 when nothing matches.
     */
    public final int getResourceId(String resourceRef, String string) {
        // Drop the file extension, if any
        int size = string.indexOf(".");
        if (size != -1) {
            string = string.substring(0, size);
        }
        return getResources().getIdentifier(string, resourceRef, getPackageName());
    }

    public final boolean isChildInstance() {
        return this.childCount > 0;
    }

    /**
     * Volatile so that stopGameLoop, called from the activity's thread, is seen by the loop
     * thread.
     */
    public volatile boolean running;

    public final void gameLoop() {
        GameState gs = GameManager.getGameState();
        GameView gv = this.gameView;
        TaskQueue tq = GameManager.getTaskQueue();
        Clock cl = GameManager.getClock();
        Vector r = GameManager.getFrameData().items;

        this.running = true;
        while (this.running) {
            tq.process();
            if (gs.isPaused()) {
                try {
                    Thread.sleep(GameManager.getSleepTime());
                } catch (Exception ignored) {
                }
            } else {
                // Both time and delta are narrowed to int. lastFrameTime starts at 0, so the first
                // frame's delta equals the whole clock value.
                long l = cl.currentTime();
                gs.update((int) l, (int) (l - this.lastFrameTime));
                gv.drawFrame();
                GameManager.processItems(r);
                // Set only after a frame runs, so time spent paused is included in the next
                // frame's delta.
                this.lastFrameTime = l;
            }
        }
    }

    @Override
    public void run() {
        gameLoop();
    }

    public final void stopGameLoop() {
        this.running = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GameManager.getTaskQueue().post(14);
    }

    public final void configureWindow() {
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
    }

    public final void startGame() {
        // Both dimensions are narrowed to short before being applied to the manager and the view.
        short width = (short) GameManager.getScreenWidth();
        short height = (short) GameManager.getScreenHeight();
        GameManager.setScreenSize(width, height);
        this.gameView.resize(width, height);
        startEngine();
        startGameThread();
    }

    public static void startEngine() {
        GameManager.start();
    }

    public final void startGameThread() {
        this.gameThread.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The top byte of the request code holds the pending slot, the rest is the real request code
        super.onActivityResult(0xffffff & requestCode, resultCode, intent);
        // For example, requestCode 0x03000042 passes 0x42 to super and clears slot 3.
        this.pendingResults[requestCode >> 24 & 0xff] = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whichever activity is created first becomes main; any instance created while it is set
        // is treated as a child.
        if (GameManager.mainActivity == null) {
            this.isChild = false;
            super.onCreate(savedInstanceState);
            GameManager.mainActivity = this;
            configureWindow();
            Thread.currentThread();
            // Created here but not started until startGameThread, which startGame calls.
            this.gameThread = new Thread(this);
            GameManager.initialize();
            setVolumeControlStream(3);
            this.gameView = new GameView(this);
            this.viewSwitcher = new ViewSwitcher(this);
            this.viewSwitcher.addView(this.gameView, 0, new ViewGroup.LayoutParams(-1, -1));
            this.viewSwitcher.setDisplayedChild(0);
            setContentView(this.viewSwitcher);
        } else {
            // Another activity started on top of the main one
            GameManager.mainActivity.childCount++;
            this.isChild = true;
            super.onCreate(savedInstanceState);
            getIntent().getIntExtra("UID", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.isChild) {
            int uid = getIntent().getIntExtra("UID", 0);
            // The UID extra, defaulting to 0, selects the slot to clear and must lie in 0 to 15 to
            // fit the array.
            this.pendingResults[uid] = null;
            GameManager.mainActivity.setVisible(true);
            GameManager.mainActivity.gameView.requestFocus();
            GameManager.mainActivity.childCount--;
        } else {
            stopGameLoop();
            boolean success = true;
            // Retries join after each interruption until it returns normally, so the loop thread
            // has ended before System.exit runs.
            while (success) {
                try {
                    this.gameThread.join();
                    success = false;
                } catch (InterruptedException e2) {
                }
            }
            System.exit(0);
        }
    }
}
