/*
 * Plays one raw sound resource through an Android MediaPlayer. state is 0 until a load, 1 when
 * loaded and stopped at the start, and 2 after play. pause and play do nothing in state 0.
 */
package unnamed;

import android.media.MediaPlayer;

import ca.lanredex.flight.tetris.FlAndroidApp;

public final class SoundPlayer {
    public short state = 0;
    public MediaPlayer player = new MediaPlayer();
    public boolean looping;

    public SoundPlayer() {
        this.player = new MediaPlayer();
    }

    public final void load(SaveState music) {
        if (music != null) {
            int id = FlAndroidApp.instance.getResourceId("raw", ByteStrings.toText(music.state.fileName));
            // The previous player is released before it is replaced, so its resources are freed.
            this.player.release();
            this.player = MediaPlayer.create(FlAndroidApp.instance, id);
            this.state = (short) 1;
        }
    }

    public final void pause() {
        if (this.state != 0) {
            this.player.pause();
            // Rewinding after pausing makes pause act as a stop, so the next play starts from the
            // beginning.
            this.player.seekTo(0);
            this.state = (short) 1;
        }
    }

    public final void play() {
        if (this.state != 0) {
            this.player.setLooping(this.looping);
            this.player.start();
            this.state = (short) 2;
        }
    }
}
