/*
 * A timed animator whose children each play only inside their own time window. propagate turns the
 * global time and step into per-child times measured from the window start. readFrom loads the
 * windows from a save. addRange and removeChild fill or empty child slots, and each window stays
 * paired with its slot index.
 */
package unnamed;

import java.util.Vector;

/**
 * Child i runs from ranges[2i] for ranges[2i+1] time units. A length of 32767 means
 * open-ended.
 */
public final class CellRangeMap extends TimedAnimator {
    
    public CellRangeMap() {
        ranges = null;
    }
    
    /**
     * Makes count empty child slots and 2 * count window entries.
     */
    public CellRangeMap(int count) {
        ranges = new short[count * 2];
        AwVectors.setSize(count, children);
    }
    
    private boolean hasNoRanges() {
        return ranges.length == 0;
    }
    
    // Passes the time to each child, clipped to the child's start and length.
    @Override
    public final void propagate(int time, int delta) {
        // ranges must be set by readFrom or by the count constructor before this runs. An empty
        // array hands the time straight to the base class.
        if (hasNoRanges()) {
            super.propagate(time, delta);
        } else {
            for (int i = 0; i < AwVectors.size(children); i++) {
                final Component child = AwVectors.getAt(i, children);
                if (child != null) {
                    final short start = ranges[i * 2];
                    final short length = ranges[i * 2 + 1];
                    int end = (short) (length != 32767 ? length + start : 32767);
                    
                    // The step covers from..time, and the child runs only when this span overlaps
                    // its window.
                    int from = time - delta;
                    
                    if (time >= start && (from <= end || end == 32767) || from >= start && (time <= end || end == 32767)) {
                        if (start > from) {
                            from = start;
                        }
                        if (end == 32767 || end >= time) {
                            end = time;
                        }
                        // Start 100 and length 50 give end 150. Time 170 with delta 30 gives from
                        // 140, so the child gets update(50, 10) and is held at its window end.
                        child.update(end - start, end - from);
                    }
                }
            }
        }
    }
    
    @Override
    public final void addChild(Component component) { }
    
    @Override
    public final void readFrom(SaveReader reader) {
        super.readFrom(reader);
        final short count = reader.readShortValue();
        // count is the number of shorts, two per child, so 8 shorts give 4 slots.
        ranges = reader.readShortsValue(count);
        AwVectors.setSize(count / 2, children);
    }
    
    /**
     * Takes the first empty slot.
     */
    public final void addRange(Component component, int start, int length) {
        final Vector children = this.children;
        
        int i = 0;
        for (i = 0; i < AwVectors.size(children); i++) {
            if (AwVectors.getAt(i, children) == null) {
                break;
            }
        }
        
        AwVectors.setAt(component, i, children);
        ranges[i * 2] = (short) start;
        ranges[i * 2 + 1] = (short) length;
    }
    
    @Override
    public final void rebuild() { }
    
    @Override
    public final void removeChild(Component component) {
        final Vector children = this.children;
        for (int i = 0; i < AwVectors.size(children); i++) {
            // Clears every slot holding this exact object but leaves its window in place, which
            // addRange overwrites when the slot is reused.
            if (AwVectors.getAt(i, children) == component) {
                AwVectors.setAt(null, i, children);
            }
        }
    }
    
    public static CellRangeMap cast(Object object) {
        return (CellRangeMap) object;
    }
    
    
    public short[] ranges = null;
}
