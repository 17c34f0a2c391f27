/*
 * An abstract component that tracks up to four int values, read as a value, position, rectangle or
 * colour, and reports changes to an owner component. While relative is nonzero, values are read as
 * base plus offset; otherwise they are the base alone. After each attach or activation change,
 * tick notifies the owner once with false. After that, tick notifies with true whenever slots 0-3
 * differ from the last snapshot, then takes a new snapshot. load restores owner, code and the
 * active flag from a SaveReader.
 */
package unnamed;

public abstract class Sprite extends Component {

    /**
     * Receives the onStateChange calls; tick does nothing while it is null.
     */
    public Component	owner	= null;
    /**
     * Slots 0-3 hold base values, 4-7 offsets added while relative is nonzero, and 8-11 the
     * snapshot that needsRedraw compares against.
     */
    public int[]		coords	= new int[12];
    public byte			relative	= 0;
    /**
     * Set to 1 by reset; until then, needsRedraw reports true.
     */
    public byte			hasSnapshot	= 0;
    /**
     * Passed to owner.onStateChange with every notification.
     */
    public int			code		= 0;
    /**
     * 0 means the owner still needs the false notification; tick sets it to 1 after sending it.
     */
    public byte			state		= 0;

    public static Sprite cast(Object o) {
        return (Sprite) o;
    }

    public final void tick() {
        if (owner != null) {
            if (state == 0) {
                notifyOwner();
                state = (byte) 1;
            }

            if (needsRedraw()) {
                owner.onStateChange(code, true, this);
                // The snapshot is taken after notifying, so the same change is reported only once.
                reset();
            }
        }
    }

    public final void setInt(int value) {
        // Writes only offset slot 4, which getInt adds only while relative is nonzero;
        // setPosition, setRect, setColor and setBoolean likewise write offsets only.
        coords[4] = value;
    }

    public final void copyCoords(int to, int from) {
        for (int i = 0; i < 4; ++i) {
            coords[to + i] = coords[from + i];
        }
    }

    public final void attach(Component owner) {
        attach(owner, code);
    }

    public final void attach(Component owner, int code) {
        this.owner	= owner;
        this.code	= code;
        // Clearing state and hasSnapshot makes the next tick send the false notification and then
        // a true one.
        state	= 0;
        hasSnapshot	= 0;
    }

    public void load(SaveReader reader) {
        // Reads the owner, code and active flag in that order. setActive may reset state, so the
        // owner is notified again on the next tick.
        owner = Component.of(reader.readValue((byte) -1, true, false));
        code = reader.readIntValueRaw();
        setActive(reader.readBoolean());
    }

    public final void setPosition(short x, short y) {
        coords[4] = x;
        coords[5] = y;
    }

    public final void setRect(short x, short y, short w, short h) {
        int ci = 4;
        coords[ci++] = x;
        coords[ci++] = y;
        coords[ci++] = w;
        coords[ci]	= h;
    }

    public final void setActive(boolean on) {
        // Active means relative is 0, so values are the base alone. The branch runs only on a real
        // change, so repeated calls neither reset state nor re-notify the owner.
        if (on != (relative == 0)) {
            relative	= on ? (byte) 0 : (byte) 1;
            state		= 0;
        }
    }

    public final void setValues(int[] srcCoords, int ct) {
        for (int i = 0; i < ct; ++i) {
            coords[i + 4]	= srcCoords[i];
        }
    }

    public final short[] getRect() {
        int[] m		= coords;
        short[] cells	= null;

        if (relative != 0) {
            cells	= Rects.of(
                    (short) (m[0] + m[4]),
                    (short) (m[1] + m[5]),
                    (short) (m[2] + m[6]),
                    (short) (m[3] + m[7]));
        } else {
            cells	= Rects.of(
                    (short) m[0],
                    (short) m[1],
                    (short) m[2],
                    (short) m[3]);
        }

        return cells;
    }

    public final short[] getColor() {
        int[] m		= coords;
        short[] cells	= ShortTriple.create();

        if (relative != 0) {
            // Each sum is cast to a byte before ByteUtils.unsignedByte, so 200 + 100 = 300 keeps
            // only its low 8 bits, 44.
            ShortTriple.setA(ByteUtils.unsignedByte((byte) (m[0] + m[4])), cells);
            ShortTriple.setB(ByteUtils.unsignedByte((byte) (m[1] + m[5])), cells);
            ShortTriple.setC(ByteUtils.unsignedByte((byte) (m[2] + m[6])), cells);
        } else {
            ShortTriple.setA(ByteUtils.unsignedByte((byte) m[0]), cells);
            ShortTriple.setB(ByteUtils.unsignedByte((byte) m[1]), cells);
            ShortTriple.setC(ByteUtils.unsignedByte((byte) m[2]), cells);
        }

        return cells;
    }

    public final short getX() {
        int[] m = coords;
        return (short) (relative != 0 ? (m[0] + m[4]) : m[0]);
    }

    public final short getY() {
        int[] m = coords;
        return (short) (relative != 0 ? (m[1] + m[5]) : m[1]);
    }

    public final int getInt() {
        int[] m = coords;
        return (relative != 0 ? (m[0] + m[4]) : m[0]);
    }

    public final boolean getBoolean() {
        // Only bit 0 counts; for example, a value of 2 reads as false.
        return ((getInt() & 1) != 0);
    }

    public final void setBoolean(boolean value) {
        coords[4] = value ? 1 : 0;
    }

    /**
     * With relative nonzero slot i + 4 is read too, so ct is at most 8 then.
     */
    public final void copyTo(int[] a, int ct) {
        for (int i = 0; i < ct; ++i) {
            a[i]	= coords[i];
            if (relative != 0) {
                a[i] += coords[i + 4];
            }
        }
    }

    /**
     * Slots 4-6 are the offsets that getColor adds while relative is nonzero.
     */
    public final void setColor(short[] col) {
        int[] m		= coords;
        m[4] = ShortTriple.getA(col);
        m[5] = ShortTriple.getB(col);
        m[6] = ShortTriple.getC(col);
    }

    public final void reset() {
        // Offsets in slots 4-7 are not part of the snapshot, so changing only an offset never
        // makes needsRedraw true.
        copyCoords(8, 0);
        hasSnapshot	= 1;
    }

    /**
     * Always true before the first reset (hasSnapshot 0); afterwards true only if a slot 0-3 changed
     * since the snapshot.
     */
    public final boolean needsRedraw() {
        boolean ret = true;

        if (hasSnapshot != 0) {
            int[] m = coords;
            ret = false;
            for (int i = 0; i < 4; ++i) {
                if (m[i + 8] != m[i]) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    public final void notifyOwner() {
        owner.onStateChange(code, false, this);
    }

    @Override
    public abstract void update(int time, int delta);
}
