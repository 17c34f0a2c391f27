/*
 * Shows a null-terminated byte string in a ComponentLoader font, either as one measured run or,
 * when hasLayout is set, wrapped to the widget width. relayout calls breakLines, which fills an
 * IntList with a start, end and width for each line. relayout then packs the starts and ends into
 * breakPositions and copies the widths into lineWidths, and render hands these to Sprite2 starting
 * at firstLine. Without layout, layoutText measures the whole text after trimming trailing bytes.
 * Changes to text, font or width re-run layout, while changes to alignment, alpha (state id 6) and
 * visibility only invalidate.
 */
package unnamed;

public final class WrappedText extends Widget {
    public WrappedText() {
        alignment = 0;
        textBuffer = new NullTermString();
        lineCount = 1;
        alpha = 255;
    }

    public WrappedText(
            DisplayGroup parent, ComponentLoader format, NullTermString text, short x, short y, short width, short height, byte alignment) {
        lineCount = 1;
        alpha = 255;
        setParent(parent);
        setBounds(x, y, width, height);
        setFormat(format);
        setTextBuffer(text);
        setAlignment(alignment);
    }

    public final short getLineHeight() {
        return (short) font.getLineHeight();
    }

    public final short getLineWidth(int line) {
        // Valid only after a layout has filled lineWidths, and line must be below that array's
        // length.
        return lineWidths[line];
    }

    // Breaks the text into lines no wider than maxWidth; returns the number of lines.
    private int breakLines(ComponentLoader format, int maxWidth, IntList out) {
        NullTermString text = textBuffer;
        reserveSlots(out, 2);
        writeStart(out, 0, 0);
        byte c = text.getByte(0);
        int cat = CharFlags.classify(c);
        short line;
        if (c == 0) {
            writeEnd(out, 0, 0);
            writeStart(out, 1, 1);
            line = 2;
        } else {
            line = 1;
        }
        // lbp is the best break position so far, and lbl is the count of bytes dropped from the
        // line end when breaking there. mode ranks that break: 0 forced, 1 space, 2 between
        // character classes, 3 break character, 4 none yet. A new candidate replaces it only when
        // its rank is not worse.
        int lbp = -1;
        int offset = 0;
        int breakX = 0;
        boolean lcr = false;
        short lbl = 0;
        int x = 0;
        int mode = 4;
        while (c != 0) {
            byte next = text.getByte(offset + 1);
            int nextCat = CharFlags.classify(next);
            boolean fits = true;
            // The call with true gives the extent used to test fit, and the call with false gives
            // the advance. A glyph ending exactly at the limit fits only when a space follows it.
            // A line's first glyph always fits, so each line holds at least one.
            int maxX = format.charWidth(c, x == 0, true) + x;
            // With maxWidth 100 and x 90, a glyph extent of 12 gives 102 and forces a break.
            if (maxX > maxWidth && x != 0) {
                fits = false;
            } else if (maxX == maxWidth && x != 0) {
                fits = CharFlags.isSpace(nextCat);
            }
            x += format.charWidth(c, x == 0, false);
            // A CR directly before an LF is skipped and remembered, so the LF's forced break drops
            // both bytes.
            if (c == 13 && next == 10) {
                c = next;
                lcr = true;
                cat = nextCat;
            } else {
                boolean breakPos;
                int newMode;
                if (CharFlags.isForcedBreak(cat)) {
                    short w = (short) (lcr ? 2 : 1);
                    newMode = 0;
                    // If the previous byte was a space break, its trimmed bytes join this break's.
                    lbl = mode == 1 && lbp == offset - w ? (short) (lbl + w) : w;
                    breakPos = true;
                } else if (mode >= 1 && CharFlags.isSpace(cat)) {
                    // a soft hyphen only breaks when the line is full
                    if (c != -83 || fits) {
                        int i = 1;
                        if (c == -83) {
                            i = 0;
                        }
                        newMode = 1;
                        // Runs of spaces grow lbl by one per space, so the whole run is trimmed; a
                        // soft hyphen adds nothing and stays visible.
                        lbl = mode == 1 && lbp == offset - 1 ? (short) (lbl + i) : (short) i;
                        breakPos = true;
                    } else {
                        newMode = mode;
                        breakPos = false;
                    }
                } else if (mode >= 3 && CharFlags.isBreakChar(cat)) {
                    lbl = 1;
                    newMode = 3;
                    breakPos = true;
                } else {
                    newMode = mode;
                    breakPos = false;
                }
                if (fits) {
                    if (newMode >= 2 && CharFlags.allowsBreakAfter(cat) && CharFlags.allowsBreakBefore(nextCat)) {
                        lbl = 0;
                        newMode = 2;
                        breakPos = true;
                    }
                    if (newMode != 0 && next == 0) {
                        lbl = breakPos ? lbl : 0;
                        breakPos = true;
                        newMode = 0;
                    }
                } else if (newMode == 4) {
                    // With no break found yet, the line breaks before this glyph: lbp moves to the
                    // previous byte and breakX drops this glyph's advance.
                    short prev = (short) (offset - 1);
                    breakX = x - format.charWidth(c, x == 0, false);
                    lbp = prev;
                }
                int breakAt;
                if (breakPos) {
                    breakX = x;
                    breakAt = offset;
                } else {
                    breakAt = lbp;
                }
                // Keeps scanning while the glyph fits and nothing forces a break; otherwise the
                // line ends at breakAt.
                if (newMode != 0 && fits) {
                    mode = newMode;
                    cat = nextCat;
                    lbp = breakAt;
                    c = next;
                } else {
                    byte last = text.getByte(breakAt);
                    int end = breakAt;
                    // Steps back over the lbl trimmed bytes, subtracting each advance from the
                    // line width.
                    while (breakAt - lbl < end) {
                        breakX -= format.charWidth(last, breakX == 0, false);
                        end = (short) (end - 1);
                        if (end >= 0) {
                            last = text.getByte(end);
                        }
                    }
                    // If the line still holds a glyph, its advance is swapped for its extent, so
                    // the stored width ends at the last glyph's edge.
                    if (end >= readStart(out, line - 1)) {
                        int trimmed = breakX - format.charWidth(last, breakX == 0, false);
                        breakX = format.charWidth(last, trimmed == 0, true) + trimmed;
                    }
                    reserveSlots(out, line + 1);
                    writeWidth(out, line - 1, breakX);
                    writeEnd(out, line - 1, end);
                    writeStart(out, line, breakAt + 1);
                    c = text.getByte(breakAt + 1);
                    cat = CharFlags.classify(c);
                    x = 0;
                    mode = 4;
                    lcr = false;
                    lbp = -1;
                    line++;
                    // offset is set to breakAt, and the increment below moves it to the next
                    // line's first byte.
                    offset = breakAt;
                    lbl = 0;
                }
            }
            offset++;
            offset = (short) offset;
        }
        reserveSlots(out, line + 1);
        writeStart(out, line, offset);
        writeEnd(out, line, -1);
        // line indexes the record still open, one past the finished lines, hence line - 1.
        int lineCount = line - 1;
        return lineCount;
    }
    
    // Each line takes three slots: start offset, end offset and pixel width.
    private static int packIndex(int line, byte field) {
        return line * 3 + field;
    }
    
    private static void reserveSlots(IntList out, int records) {
        int size = out.length();
        int needed = records * 3;
        // Grows to records * 3 slots and never shrinks.
        out.setSize(size <= needed ? needed : size);
    }
    
    private static void writeStart(IntList out, int line, int offset) {
        // IntList.set takes the value first and the slot second.
        out.set(offset, packIndex(line, (byte) 0));
    }
    
    private void setAlpha(short alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidate();
        }
    }
    
    private static int readStart(IntList out, int line) {
        return out.get(packIndex(line, (byte) 0));
    }
    
    private static void writeEnd(IntList out, int line, int value) {
        out.set(value, packIndex(line, (byte) 1));
    }
    
    private static int readEnd(IntList out, int line) {
        return out.get(packIndex(line, (byte) 1));
    }
    
    private static void writeWidth(IntList out, int line, int value) {
        out.set(value, packIndex(line, (byte) 2));
    }
    
    private static int readWidth(IntList out, int line) {
        return out.get(packIndex(line, (byte) 2));
    }
    
    public static WrappedText cast(Object obj) {
        return (WrappedText) obj;
    }
    
    private void relayout() {
        // Without wrapping, the text is measured as a single run on one line.
        if (!hasLayout) {
            lineCount = 1;
            refresh();
            return;
        }
        
        final short w = width;
        final ComponentLoader format = font;
        // A zero width or a missing font leaves the previous layout in place.
        if (w == 0 || format == null) return;
        
        final IntList layoutData = new IntList(192, 192);
        final int lines = breakLines(format, w, layoutData);
        
        // low half: start offset, high half: end offset
        final int[] breakPositions = new int[lines + 1];
        // lines + 1 entries are kept so that lineEnd can read the start of the line after the last
        // one.
        for (int i = 0; i <= lines; i++) {
            breakPositions[i] &= ~0xFFFF;
            breakPositions[i] |= (short) readStart(layoutData, i);
            
            // Masking after the OR clears the high bits that the short cast sign-extended, before
            // the end is put there; start 12 and end 30 pack to 0x1E000C.
            breakPositions[i] &= 0xFFFF;
            breakPositions[i] |= readEnd(layoutData, i) << 16;
        }
        
        final short[] lineWidths = new short[lines];
        for (int i = 0; i < lines; i++) {
            lineWidths[i] = (short) readWidth(layoutData, i);
        }
        
        this.breakPositions = breakPositions;
        this.lineWidths = lineWidths;
        layoutWidth = w;
        lineCount = (short) lines;
        
        // Height is lines times line height, less one leading; for example, 3 lines of 14 with
        // leading 2 give 40.
        setExtent(w, (short) (lines * getLineHeight() - leading()));
    }
    
    private void storeText(NullTermString str) {
        textBuffer = str;
        textLength = textBuffer.length();
        relayout();
        // New text always scrolls back to the first line.
        setLine(0);
    }
    
    private void refresh() {
        layoutText(true);
    }
    
    private void setLine(int line) {
        // Clamps the line to 0..lineCount-1, or to 0 when there are no lines.
        firstLine = line < 0 ? (short) 0 : line >= lineCount && lineCount > 0 ? (short) (lineCount - 1) : (short) line;
        invalidate();
    }
    
    private int lineStart(int lineIndex) {
        return breakPositions[lineIndex] & 0xFFFF;
    }
    
    private int lineEnd(int lineIndex) {
        if (keepTrailingSpaces) {
            // When trailing bytes are kept, a line ends just before the next line's start, so the
            // trimmed spaces stay in.
            return (breakPositions[lineIndex + 1] & 0xFFFF) - 1;
        }
        return breakPositions[lineIndex] >> 16;
    }
    
    /**
     * Unless keepTrailingSpaces is set, trailing 32 and 29 bytes are left out of the measured
     * length. The single width is stored for render.
     */
    private void layoutText(boolean onlyFits) {
        final NullTermString buffer = textBuffer;
        int end = textLength;
        if (buffer == null || font == null) {
            if (buffer == null) textLength = 0;
            return;
        }
        if (!keepTrailingSpaces) {
            while (end > 0 && (buffer.getByte(end - 1) == 32 || buffer.getByte(end - 1) == 29)) {
                end--;
            }
            // The trimmed length stays in textLength, which render also uses for the single-run
            // path.
            textLength = end;
        }
        
        final short width = (short) font.rangeWidth(buffer, 0, end, onlyFits);
        lineWidths = new short[]{width};
    }
    
    private byte leading() {
        return font.getLeading();
    }
    
    public final void setAlignment(byte alignment) {
        if (this.alignment != alignment) {
            this.alignment = alignment;
            invalidate();
        }
    }
    
    @Override
    public final void onStateChange(int id, boolean apply, Sprite track) {
        if (id == 6) {
            if (apply) {
                // Alpha comes from the track value, with a repaint only when it changes.
                setAlpha((short) track.getInt());
            } else {
                track.setInt(alpha);
            }
        } else {
            super.onStateChange(id, apply, track);
        }
    }
    
    public final void setFormat(ComponentLoader format) {
        if (font != format) {
            font = format;
            // A null font is stored but triggers no layout or repaint.
            if (format != null) {
                relayout();
                invalidate();
            }
        }
    }
    
    @Override
    public final void readState(SaveReader reader) {
        super.readState(reader);
        
        textBuffer = null;
        
        textBuffer = NullTermString.from(reader.readValue((byte) 4, false, false));
        
        // Reads must follow the save order: text, format, alignment, alpha, then hasLayout.
        textLength = textBuffer.length();
        font = ComponentLoader.cast(reader.readValue((byte) 5, false, false));
        alignment = reader.readByteValue();
        alpha = reader.readShortValue();
        hasLayout = reader.readBoolean();
        
        
        // Layout runs once all fields are read, since it needs the text, the font and hasLayout.
        relayout();
    }
    
    public final void setTextBuffer(NullTermString str) {
        storeText(str);
    }
    
    /**
     * The line index must be below lineCount, because lineEnd may read the next entry.
     */
    public final NullTermString getLine(int lineIndex) {
        final NullTermString buffer = textBuffer;
        // Without layout, the whole buffer object is returned rather than a single line.
        if (!hasLayout) return buffer;
        final int start = lineStart(lineIndex);
        // Start 5 and end 9 give a 5-byte line.
        final int length = lineEnd(lineIndex) - start + 1;
        return new NullTermString(buffer, start, length);
    }
    
    @Override
    public final void render(Sprite2 sprite) {
        final NullTermString buffer = textBuffer;
        final ComponentLoader format = font;
        if (buffer.isEmpty() || format == null) return;
        
        // The single-run path reads lineWidths[0], which layoutText or relayout must have set.
        if (!hasLayout || lineCount <= 1) {
            sprite.renderItem(buffer, x, y, width, height, format, alignment, 0, textLength, lineWidths[0], alpha);
            return;
        }
        // Multi-line text starts drawing at firstLine, the value that setLine clamped.
        sprite.renderLines(buffer, breakPositions, lineCount, x, y, width, height, firstLine, format, alignment, lineWidths, alpha);
    }
    
    @Override
    public final void onVisibilityChanged() {
        // Showing a wrapped widget repaints it before the base class handles the change.
        if (visible && hasLayout) invalidate();
        super.onVisibilityChanged();
    }
    
    @Override
    public final void onBoundsChanged() {
        // layoutWidth holds the width used by the last layout, so relayout happens only on a width
        // change.
        if (hasLayout && layoutWidth != width) relayout();
    }

    public byte alignment;
    public short[] lineWidths;
    public short layoutWidth;
    public short alpha;
    public ComponentLoader font;
    /**
     * Index of the first line drawn, kept within 0..lineCount-1 by setLine.
     */
    public short firstLine;
    public int textLength;
    public NullTermString textBuffer;
    /**
     * For each line, the start offset in the low 16 bits and the end in the high 16, plus one
     * entry past the last line.
     */
    public int[] breakPositions;
    public boolean hasLayout;
    public boolean keepTrailingSpaces;
    public short lineCount;
}
