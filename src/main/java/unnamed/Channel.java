package unnamed;

/**
 * Wraps one SoundPlayer: stop pauses and rewinds it, play plays it, and setLooping sets looping.
 */
public final class Channel {
    public SoundPlayer soundPlayer;

    public Channel() {
        this.soundPlayer = new SoundPlayer();
    }

    public static Channel[] createArray(int size) {
        Channel[] channels = new Channel[size];
        for (int i = 0; i < size; ++i) {
            channels[i] = new Channel();
        }
        return channels;
    }

    public final void stop() {
        this.soundPlayer.pause();
    }

    public final void setSource(SaveState state) {
        this.soundPlayer.load(state);
    }

    public final void setLooping(boolean looping) {
        this.soundPlayer.looping = looping;
    }

    public final void play() {
        this.soundPlayer.play();
    }
}
