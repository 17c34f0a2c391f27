package unnamed;

import java.util.Vector;

/**
 * Child i runs from cellData[2i] for cellData[2i+1] time units. A length of 32767 means
 * open-ended.
 */
public final class CellRangeMap extends TimedAnimator {
    
    public CellRangeMap() {
        cellData = null;
    }
    
    public CellRangeMap(int count) {
        cellData = new short[count * 2];
        AwVectors.setSize(count, children);
    }
    
    private boolean hasNoRanges() {
        return cellData.length == 0;
    }
    
    // Passes the time to each child, clipped to the child's start and length.
    @Override
    public final void propagate(int time, int delta) {
        // Each child gets the overlap of the window time-delta..time with its range, measured from
        // its own start. With start 100, length 50, time 130 and delta 40, the child gets
        // updateTime(30, 30).
        if (hasNoRanges()) {
            super.propagate(time, delta);
        } else {
            for (int i = 0; i < AwVectors.size(children); i++) {
                final Component comp = AwVectors.getAt(i, children);
                if (comp != null) {
                    final short cellBase = cellData[i * 2];
                    final short cellRange = cellData[i * 2 + 1];
                    int cellEnd = (short) (cellRange != 32767 ? cellRange + cellBase : 32767);
                    
                    int start = time - delta;
                    
                    if (time >= cellBase && (start <= cellEnd || cellEnd == 32767) || start >= cellBase && (time <= cellEnd || cellEnd == 32767)) {
                        if (cellBase > start) {
                            start = cellBase;
                        }
                        if (cellEnd == 32767 || cellEnd >= time) {
                            cellEnd = time;
                        }
                        comp.update(cellEnd - cellBase, cellEnd - start);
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
        // The count is the number of shorts, so there are count/2 children.
        final short count = reader.readShortValue();
        cellData = reader.readShortsValue(count);
        AwVectors.setSize(count / 2, children);
    }
    
    /**
     * Takes the first empty slot. The third argument is stored as the range length.
     */
    public final void addRange(Component component, int start, int end) {
        final Vector children = this.children;
        
        int i = 0;
        for (i = 0; i < AwVectors.size(children); i++) {
            if (AwVectors.getAt(i, children) == null) {
                break;
            }
        }
        
        AwVectors.setAt(component, i, children);
        cellData[i * 2] = (short) start;
        cellData[i * 2 + 1] = (short) end;
    }
    
    @Override
    public final void rebuild() { }
    
    @Override
    public final void removeChild(Component component) {
        final Vector children = this.children;
        for (int i = 0; i < AwVectors.size(children); i++) {
            if (AwVectors.getAt(i, children) == component) {
                AwVectors.setAt(null, i, children);
            }
        }
    }
    
    public static CellRangeMap cast6(Object object) {
        return (CellRangeMap) object;
    }
    
    
    public short[] cellData = null;
}
