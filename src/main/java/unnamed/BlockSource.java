/*
 * Abstract indexed set of frames, each with an x and y offset, drawn into a Sprite2 at a given
 * size and alpha with optional flips; fromObject only casts.
 */
package unnamed;

public abstract class BlockSource {
    public static BlockSource fromObject(Object obj) {
        return (BlockSource)obj;
    }

    public abstract int getCount();

    public abstract short getOffsetX(int index);

    public abstract short getOffsetY(int index);

    public abstract void drawFrame(int index, Sprite2 target, short x, short y, short width, short height, short alpha, boolean flipX, boolean flipY);
}
