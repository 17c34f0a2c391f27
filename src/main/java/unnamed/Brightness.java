/*
 * Keeps one mixer per app context, holding a volume level from 0 to 255 and four channels. The
 * static helpers reach the mixer through AppContext, and getInstance creates it on first use.
 */
package unnamed;

public final class Brightness {

    public Channel[] channels = null;
    public short	 volume		= 255;

    /**
     * Registers itself as the context's mixer before creating its four channels, so
     * getInstance returns this object from then on.
     */
    public Brightness() {
        AppContext.current().mixer	= this;
        channels	= Channel.createArray(4);
    }

    private void setVolume(short newVolume) {
        // Clamps to 0-255. A step of 51 splits that range into five steps, so 204 + 51 lands
        // exactly on 255 and five volumeDown calls from 255 reach 0.
        newVolume	= (short) (newVolume > 255 ? 255 : newVolume);
        newVolume	= (short) (newVolume < 0 ? 0 : newVolume);
        volume	= newVolume;
    }

    public static void volumeUp() {
        Brightness mixer	= AppContext.current().mixer;
        mixer.setVolume((short) (mixer.volume + 51));
    }


    public static void volumeDown() {
        Brightness mixer	= AppContext.current().mixer;
        mixer.setVolume((short) (mixer.volume - 51));
    }

    public static Brightness getInstance() {
        if (null == AppContext.current().mixer) {
            AppContext.current().mixer	= new Brightness();
        }

        return AppContext.current().mixer;
    }

    public final Channel getChannel(int i) {
        return channels[i];
    }

    public final void stopAll() {
        for (int i = 0; i < 4; ++i) {
            this.channels[i].stop();
        }
    }
}
