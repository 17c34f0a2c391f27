/*
 * A bounded FIFO of up to eight input events, each packed into a long with the event code in the
 * high 32 bits and its parameter in the low 32. Producers call post, postPacked or enqueue.
 * dispatchAll drains the queue under FlAndroidApp.lock and routes each code: 1 and 2 are raw key
 * codes translated by translateKey, 3 and 4 are already-translated keys, 5 and 6 pause and resume,
 * 7 to 9 carry packed pointer coordinates to SlotTracker, and 10 resizes. Event 5 clears the queue
 * and blocks further events until a 6 arrives.
 */
package unnamed;

import android.view.KeyCharacterMap;

import ca.lanredex.flight.tetris.FlAndroidApp;

public final class KeyEventQueue {
    public long[] queue;
    public boolean paused;
    public int count;
    public KeyCharacterMap charMap;

    public KeyEventQueue() {
        this.queue = new long[8];
        this.charMap = KeyCharacterMap.load(0);
        for (int i = 0; i < 8; ++i) {
            this.queue[i] = 0;
        }
    }

    /**
     * One queue per AppContext, created on first use.
     */
    public static KeyEventQueue getInstance() {
        AppContext context = AppContext.current();
        if (context.keyEventQueue == null) {
            context.keyEventQueue = new KeyEventQueue();
        }
        return context.keyEventQueue;
    }

    /**
     * Printing keys go through the character map. The meta state is SHIFT (1) when interactive,
     * otherwise SHIFT (1) or SYM (4). Other Android key codes use the fixed table, where unknown
     * codes give 0.
     */
    private int translateKey(int keyCode) {
        int key = 0;
        if (this.charMap.isPrintingKey(keyCode)) {
            int charcode;
            if (GameEngine.getInstance().isInteractive()) {
                charcode = this.charMap.get(keyCode, 1);
            } else {
                charcode = GameEngine.getInstance().debugOverlay ? this.charMap.get(keyCode, 1) : this.charMap.get(keyCode, 4);
            }
            key = GameEngine.mapKeyCode(charcode);
        } else {
            // 19 to 22 are the Android D-pad up, down, left and right codes, mapped to 1 to 4. DEL
            // (67) and CLEAR (28) both give 23, both ALT keys give 111 and both SHIFT keys give
            // 112.
            switch (keyCode) {
                case 19: {
                    key = 1;
                    break;
                }
                case 20: {
                    key = 2;
                    break;
                }
                case 21: {
                    key = 3;
                    break;
                }
                case 22: {
                    key = 4;
                    break;
                }
                case 1: {
                    key = 26;
                    break;
                }
                case 2: {
                    key = 27;
                    break;
                }
                case 23: {
                    key = 20;
                    break;
                }
                case 66: {
                    key = 119;
                    break;
                }
                case 67: {
                    key = 23;
                    break;
                }
                // SPACE is no printing key to the character map; mapKeyCode gives it 80, the hold key.
                case 62: {
                    key = 80;
                    break;
                }
                case 28: {
                    key = 23;
                    break;
                }
                case 57: 
                case 58: {
                    key = 111;
                    break;
                }
                case 59: 
                case 60: {
                    key = 112;
                }
            }
        }
        return key;
    }

    private void clearQueue() {
        // Takes the application lock before the queue lock, in the same order dispatchAll uses.
        synchronized (FlAndroidApp.lock) {
            synchronized (this.queue) {
                this.count = 0;
                for (int i = 0; i < 8; ++i) {
                    this.queue[i] = 0;
                }
            }
        }
    }

    public final void post(int event) {
        this.enqueue(event, 0);
    }

    public final void enqueue(int event, int lParam) {
        if (event == 5) {
            this.clearQueue();
        }
        boolean reserving = event == 1 || event == 8;
        synchronized (this.queue) {
            if (event == 6) {
                this.paused = false;
            }
            // events 1 and 8 may not take the last free slot
            boolean full = this.count >= 8 || reserving && this.count >= 7;
            if (!this.paused && !full) {
                // lParam is masked before the OR so a negative parameter cannot spread its sign
                // into the event bits. For example, event 7 with lParam -1 packs as
                // 0x00000007FFFFFFFF.
                this.queue[this.count++] = (long)lParam & 0xFFFFFFFFL | (long)event << 32;
            }
            // The pause flag is set only after event 5 has been queued into the emptied queue, so
            // the pause itself is delivered and later events are dropped. Event 6 clears the flag
            // before its own check, so it is always let in.
            if (event == 5) {
                this.paused = true;
            }
        }
    }

    public final void postPacked(int event, short hiword, short loword) {
        // loword is masked so its sign does not overwrite hiword. For example, hiword 3 and loword
        // -2 pack as 0x0003FFFE, and dispatchAll splits that back into 3 and -2.
        this.enqueue(event, hiword << 16 | loword & 0xFFFF);
    }

    public final void dispatchAll() {
        synchronized (FlAndroidApp.lock) {
            while (this.count > 0) {
                short[] unpacked = {0, 0};
                int event;
                int lParam;
                synchronized (this.queue) {
                    // Takes the head and shifts the rest down one slot under the queue lock. The
                    // handler then runs after that lock is released.
                    event = (int)(this.queue[0] >>> 32);
                    lParam = (int)(this.queue[0] & 0xFFFFFFFFL);
                    unpacked[0] = (short)(lParam >>> 16);
                    unpacked[1] = (short)(0xFFFF & lParam);
                    this.count--;
                    for (int i = 0; i < 7; ++i) {
                        this.queue[i] = this.queue[i + 1];
                    }
                    this.queue[7] = 0;
                }
                switch (event) {
                    case 1: {
                        GameEngine.getInstance().handleKey(this.translateKey(lParam), false);
                        break;
                    }
                    case 2: {
                        GameEngine.getInstance().handleKey(this.translateKey(lParam), true);
                        break;
                    }
                    case 3: {
                        GameEngine.getInstance().handleKey(lParam, false);
                        break;
                    }
                    case 4: {
                        GameEngine.getInstance().handleKey(lParam, true);
                        break;
                    }
                    // Pauses the stopwatch, the game and the sounds, in that order.
                    case 5: {
                        Stopwatch.getInstance().pause();
                        GameEngine.getInstance().pauseGame();
                        Brightness.getInstance().stopAll();
                        break;
                    }
                    case 6: {
                        Stopwatch.getInstance().resume();
                        GameEngine.getInstance().resumeGame();
                        break;
                    }
                    case 7: {
                        short[] pair = ShortPair.of(unpacked[0], unpacked[1]);
                        SlotTracker.getInstance().move(pair);
                        break;
                    }
                    case 8: {
                        short[] pair = ShortPair.of(unpacked[0], unpacked[1]);
                        SlotTracker.getInstance().press(pair);
                        break;
                    }
                    case 9: {
                        short[] pair = ShortPair.of(unpacked[0], unpacked[1]);
                        SlotTracker.getInstance().release(pair);
                        break;
                    }
                    case 10: {
                        GameEngine.getInstance().resize(unpacked[0], unpacked[1]);
                        break;
                    }
                }
            }
        }
    }
}
