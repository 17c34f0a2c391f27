package unnamed;

/**
 * Wraps one SoundPlayer: flush pauses it, release plays it, and setFlag sets looping.
 */
public final class Channel {
    public SoundPlayer data;

    public Channel() {
        this.data = new SoundPlayer();
    }

    public static Channel[] createArray(int size) {
        Channel[] channels = new Channel[size];
        for (int i = 0; i < size; ++i) {
            channels[i] = new Channel();
        }
        return channels;
    }

    public final void flush() {
        this.data.pause();
    }

    public final void setSource(SaveState state) {
        this.data.load(state);
    }

    public final void setFlag(boolean looping) {
        this.data.looping = looping;
    }

    public final void release() {
        this.data.play();
    }
}
