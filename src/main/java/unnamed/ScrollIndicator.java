package unnamed;

/**
 * The indicator animates a text component by mixing characters over time. When the time runs out,
 * it restores the original text.
 */
public final class ScrollIndicator extends Component {
    public int remaining;
    public int counter;
    public NullTermString bufferA;
    public NullTermString bufferB;
    public WrappedText target;
    public ComponentLoader metrics;
    public short offset;
    public short startX;
    public short limit;
    public boolean finished;

    public ScrollIndicator(WrappedText textComp, ComponentLoader params, int remaining) {
        this.remaining = remaining;
        this.bufferA = new NullTermString(textComp.textBuffer);
        this.bufferB = new NullTermString(bufferA);
        this.target = textComp;
        this.metrics = this.target.layoutEngine;
        this.startX = textComp.x;
        this.limit = textComp.width;

        // offset is the measured text width plus 27, capped at the component width minus 9. For
        // width 200, text 150 gives 177 and text 180 gives 191.
        int max = this.limit - 9;
        int textWidth = metrics.textWidth(bufferA) + 27;
        this.offset = (short) (textWidth <= max ? textWidth : max);

        this.target.setFormat(params);
        stepScroll(MathUtil.randomShort((short) 0, (short) 32));
    }

    private void finishScroll() {
        target.setFormat(metrics);
        target.setPosition(startX, target.y);
        target.setTextBuffer(bufferA);
        short w = (short) target.layoutEngine.textWidth(target.textBuffer);
        // The final extent grows to fit the restored text but never shrinks below the original
        // width.
        if (limit < w) {
            limit = w;
        }
        target.setExtent(limit, target.height);
        finished = true;
        bufferB = null;
    }

    private void stepScroll(int dt) {
        App.mixCharacters(bufferB, target.textBuffer, dt, metrics, offset);
        short w = (short) target.layoutEngine.textWidth(bufferB);
        if (target.aligment == 1) {
            // With centred alignment, a width of 100 and text of 60 place the text 20 right of x.
            short cx = (short) (((target.width - w) / 2) + target.x);
            target.setPosition(cx, target.y);
        }
        target.setExtent(w, target.height);
        target.setTextBuffer(new NullTermString(bufferB));
    }

    @Override
    public final void update(int instanceID, int dt) {
        if (!finished) {
            remaining -= dt;
            if (remaining <= 0) {
                finishScroll();
            } else {
                counter += dt;
                // A step runs once 50 units of dt have built up. Subtracting 50 keeps the
                // remainder for the next step.
                if (counter >= 50) {
                    stepScroll(dt);
                    counter -= 50;
                }
            }
        }
    }
}
