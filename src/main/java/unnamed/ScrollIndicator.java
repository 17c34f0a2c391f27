/*
 * Runs a timed scramble on a WrappedText. The constructor saves its text, font, x and width,
 * switches to the scramble format and mixes once. update counts remaining down by dt and mixes
 * again every 50 units, and restore puts the saved font, x and text back once remaining reaches
 * zero.
 */
package unnamed;

/**
 * The scrambler animates a text component by mixing characters over time. When the time runs out,
 * it restores the original text.
 */
public final class ScrollIndicator extends Component {
    public int remaining;
    public int sinceStep;
    public NullTermString originalText;
    public NullTermString scrambledText;
    public WrappedText target;
    public ComponentLoader originalFormat;
    public short minWidth;
    public short startX;
    public short limit;
    public boolean finished;

    public ScrollIndicator(WrappedText text, ComponentLoader scrambleFormat, int remaining) {
        this.remaining = remaining;
        this.originalText = new NullTermString(text.textBuffer);
        this.scrambledText = new NullTermString(originalText);
        this.target = text;
        this.originalFormat = this.target.font;
        this.startX = text.x;
        this.limit = text.width;

        // minWidth is the measured text width plus 27, capped at the component width minus 9. For
        // width 200, text 150 gives 177 and text 180 gives 191.
        int max = this.limit - 9;
        int textWidth = originalFormat.textWidth(originalText) + 27;
        this.minWidth = (short) (textWidth <= max ? textWidth : max);

        this.target.setFormat(scrambleFormat);
        // The first mix gets a random step from MathUtil.randomShort between 0 and 32 instead of
        // an elapsed time.
        scrambleStep(MathUtil.randomShort((short) 0, (short) 32));
    }

    private void restore() {
        target.setFormat(originalFormat);
        target.setPosition(startX, target.y);
        target.setTextBuffer(originalText);
        short w = (short) target.font.textWidth(target.textBuffer);
        // The width is only widened to fit the restored text, never narrowed.
        if (limit < w) {
            limit = w;
        }
        target.setExtent(limit, target.height);
        finished = true;
        scrambledText = null;
    }

    private void scrambleStep(int dt) {
        App.mixCharacters(scrambledText, target.textBuffer, dt, originalFormat, minWidth);
        short w = (short) target.font.textWidth(scrambledText);
        if (target.alignment == 1) {
            // Centering uses the component's current width and x: width 200, x 10 and text 120
            // wide give 10 + 40 = 50.
            short cx = (short) (((target.width - w) / 2) + target.x);
            target.setPosition(cx, target.y);
        }
        target.setExtent(w, target.height);
        target.setTextBuffer(new NullTermString(scrambledText));
    }

    @Override
    public final void update(int time, int dt) {
        if (!finished) {
            remaining -= dt;
            if (remaining <= 0) {
                restore();
            } else {
                sinceStep += dt;
                if (sinceStep >= 50) {
                    scrambleStep(dt);
                    // Subtracting 50 keeps the overshoot: with dt 30 the counter goes 30, 60 (mix,
                    // back to 10), 40, 70 (mix, back to 20), and at most one mix runs per tick.
                    sinceStep -= 50;
                }
            }
        }
    }
}
