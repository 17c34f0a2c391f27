package unnamed;

public final class Brightness {

    public Channel[] layers = null;
    public short	 level		= 255;

    /**
     * Registers itself as the context's mixer before creating its four layers, so
     * getInstance returns this object from then on.
     */
    public Brightness() {
        AppContext.current().mixer	= this;
        layers	= Channel.createArray(4);
    }

    /**
     * Clamps into 0..255; e.g. 300 becomes 255 and -51 becomes 0.
     */
    private void setLevel(short nl) {
        nl	= (short) (nl > 255 ? 255 : nl);
        nl	= (short) (nl < 0 ? 0 : nl);
        level	= nl;
    }

    /**
     * Each step is 51, so five steps span the whole 0..255 range.
     */
    public static void brighten() {
        Brightness vp	= AppContext.current().mixer;
        vp.setLevel((short) (vp.level + 51));
    }


    public static void dim() {
        Brightness vp	= AppContext.current().mixer;
        vp.setLevel((short) (vp.level - 51));
    }

    public static Brightness getInstance() {
        if (null == AppContext.current().mixer) {
            AppContext.current().mixer	= new Brightness();
        }

        return AppContext.current().mixer;
    }

    public final Channel getLayer(int i) {
        return layers[i];
    }

    public final void refresh() {
        for (int i = 0; i < 4; ++i) {
            this.layers[i].flush();
        }
    }
}
