package unnamed;

/**
 * A text widget. With hasLayout set it wraps the text to its width into several lines; otherwise
 * it draws a single run.
 */
public final class WrappedText extends Widget {
    public WrappedText() {
        aligment = 0;
        textBuffer = new NullTermString();
        lineSpan = 1;
        maxWidth = 255;
    }

    public WrappedText(
            DisplayGroup parent, ComponentLoader format, NullTermString text, short x, short y, short width, short height, byte aligment) {
        lineSpan = 1;
        maxWidth = 255;
        setParent(parent);
        setBounds(x, y, width, height);
        setFormat(format);
        setTextBuffer(text);
        setAlignment(aligment);
    }

    public final short getLineCount() {
        return (short) layoutEngine.getSpacing();
    }

    public final short getLineOffset(int line) {
        return lineOffsets[line];
    }

    // Breaks the text into lines no wider than maxWidth; returns the number of lines.
    private int breakLines(ComponentLoader format, int maxWidth, IntList out) {
        // Each line ends up as a record of start offset, end offset and width, followed by a
        // terminator record.
        NullTermString text = textBuffer;
        reserveSlots(out, 2);
        writeLineOffset(out, 0, 0);
        byte c = text.getByte(0);
        int cat = CharFlags.classify(c);
        short line;
        // Empty text yields one empty line ending at offset 0, so the method returns 1.
        if (c == 0) {
            writeBreak(out, 0, 0);
            writeLineOffset(out, 1, 1);
            line = 2;
        } else {
            line = 1;
        }
        // The break-candidate mode is stronger as it gets lower: 4 none, 3 break character, 2
        // class pair, 1 space, 0 forced. A candidate replaces the current one only when its
        // threshold allows, so a weaker candidate never overrides a stronger one. The value lbl
        // counts trailing characters to trim at the break.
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
            if (maxX > maxWidth && x != 0) {
                fits = false;
            } else if (maxX == maxWidth && x != 0) {
                fits = CharFlags.isFlag2(nextCat);
            }
            x += format.charWidth(c, x == 0, false);
            // CR followed by LF is treated as one break that trims two characters.
            if (c == 13 && next == 10) {
                c = next;
                lcr = true;
                cat = nextCat;
            } else {
                boolean breakPos;
                int newMode;
                if (CharFlags.isFlag16(cat)) {
                    short w = (short) (lcr ? 2 : 1);
                    newMode = 0;
                    // Consecutive break or space characters extend the trimmed run instead of
                    // starting a new one.
                    lbl = mode == 1 && lbp == offset - w ? (short) (lbl + w) : w;
                    breakPos = true;
                } else if (mode >= 1 && CharFlags.isFlag2(cat)) {
                    // a soft hyphen only breaks when the line is full
                    if (c != -83 || fits) {
                        int i = 1;
                        // A soft hyphen trims nothing, so it stays drawn at the line end.
                        if (c == -83) {
                            i = 0;
                        }
                        newMode = 1;
                        lbl = mode == 1 && lbp == offset - 1 ? (short) (lbl + i) : (short) i;
                        breakPos = true;
                    } else {
                        newMode = mode;
                        breakPos = false;
                    }
                } else if (mode >= 3 && CharFlags.isFlag32(cat)) {
                    lbl = 1;
                    newMode = 3;
                    breakPos = true;
                } else {
                    newMode = mode;
                    breakPos = false;
                }
                if (fits) {
                    if (newMode >= 2 && CharFlags.isFlag4(cat) && CharFlags.isFlag8(nextCat)) {
                        lbl = 0;
                        newMode = 2;
                        breakPos = true;
                    }
                    // Reaching the end of the text forces a final break.
                    if (newMode != 0 && next == 0) {
                        lbl = breakPos ? lbl : 0;
                        breakPos = true;
                        newMode = 0;
                    }
                } else if (newMode == 4) {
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
                if (newMode != 0 && fits) {
                    mode = newMode;
                    cat = nextCat;
                    lbp = breakAt;
                    c = next;
                } else {
                    byte last = text.getByte(breakAt);
                    int end = breakAt;
                    // Removes the advance of each trimmed trailing character from the line width.
                    while (breakAt - lbl < end) {
                        breakX -= format.charWidth(last, breakX == 0, false);
                        end = (short) (end - 1);
                        if (end >= 0) {
                            last = text.getByte(end);
                        }
                    }
                    // For a non-empty line, the last glyph's advance is replaced by its full
                    // extent.
                    if (end >= readBreak(out, line - 1)) {
                        int trimmed = breakX - format.charWidth(last, breakX == 0, false);
                        breakX = format.charWidth(last, trimmed == 0, true) + trimmed;
                    }
                    reserveSlots(out, line + 1);
                    writeLineStart(out, line - 1, breakX);
                    writeBreak(out, line - 1, end);
                    writeLineOffset(out, line, breakAt + 1);
                    c = text.getByte(breakAt + 1);
                    cat = CharFlags.classify(c);
                    x = 0;
                    mode = 4;
                    lcr = false;
                    lbp = -1;
                    line++;
                    // Together with the increment below, scanning resumes at breakAt + 1.
                    offset = breakAt;
                    lbl = 0;
                }
            }
            offset++;
            // Offsets stay within 16 bits, matching the packed break positions.
            offset = (short) offset;
        }
        reserveSlots(out, line + 1);
        writeLineOffset(out, line, offset);
        writeBreak(out, line, -1);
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
        // Grows the list to records * 3 slots and never shrinks it.
        out.setSize(size <= needed ? needed : size);
    }
    
    private static void writeLineOffset(IntList out, int line, int offset) {
        // The value comes first and the slot index second.
        out.set(offset, packIndex(line, (byte) 0));
    }
    
    private void setMaxWidth(short e) {
        if (maxWidth != e) {
            maxWidth = e;
            invalidate();
        }
    }
    
    private static int readBreak(IntList out, int line) {
        return out.get(packIndex(line, (byte) 0));
    }
    
    private static void writeBreak(IntList out, int line, int value) {
        out.set(value, packIndex(line, (byte) 1));
    }
    
    private static int readLineStart(IntList out, int line) {
        return out.get(packIndex(line, (byte) 1));
    }
    
    private static void writeLineStart(IntList out, int line, int value) {
        out.set(value, packIndex(line, (byte) 2));
    }
    
    private static int readOffset(IntList out, int line) {
        return out.get(packIndex(line, (byte) 2));
    }
    
    public static WrappedText cast5(Object obj) {
        return (WrappedText) obj;
    }
    
    private void relayout() {
        if (!hasLayout) {
            lineSpan = 1;
            refresh();
            return;
        }
        
        final short w = width;
        final ComponentLoader ultimateTextObject = layoutEngine;
        if (w == 0 || ultimateTextObject == null) return;
        
        final IntList layoutData = new IntList(192, 192);
        final int lines = breakLines(ultimateTextObject, w, layoutData);
        
        // low half: start offset, high half: end offset
        final int[] breakPositions = new int[lines + 1];
        for (int i = 0; i <= lines; i++) {
            breakPositions[i] &= ~0xFFFF;
            breakPositions[i] |= (short) readBreak(layoutData, i);
            
            // This mask must follow the OR, to drop the sign extension of the short before the
            // high half is set.
            breakPositions[i] &= 0xFFFF;
            breakPositions[i] |= readLineStart(layoutData, i) << 16;
        }
        
        // These entries hold each line's pixel width.
        final short[] lineOffsets = new short[lines];
        for (int i = 0; i < lines; i++) {
            lineOffsets[i] = (short) readOffset(layoutData, i);
        }
        
        this.breakPositions = breakPositions;
        this.lineOffsets = lineOffsets;
        textLength = w;
        lineSpan = (short) lines;
        
        setExtent(w, (short) (lines * getLineCount() - lineHeight()));
    }
    
    private void storeText(NullTermString str) {
        textBuffer = str;
        lineCount = textBuffer.length();
        relayout();
        setLine(0);
    }
    
    private void refresh() {
        layoutText(true);
    }
    
    private void setLine(int line) {
        // Clamps the line to 0..lineSpan-1, or to 0 when there are no lines.
        lineStart = line < 0 ? (short) 0 : line >= lineSpan && lineSpan > 0 ? (short) (lineSpan - 1) : (short) line;
        invalidate();
    }
    
    private int lineOffset(int lineIndex) {
        return breakPositions[lineIndex] & 0xFFFF;
    }
    
    private int lineEnd(int lineIndex) {
        if (wrapEnabled) {
            return (breakPositions[lineIndex + 1] & 0xFFFF) - 1;
        }
        return breakPositions[lineIndex] >> 16;
    }
    
    /**
     * Without wrapping, trailing 32 and 29 bytes are left out of the measured length. The single
     * width is stored for render.
     */
    private void layoutText(boolean onlyFits) {
        final NullTermString buffer = textBuffer;
        int end = lineCount;
        if (buffer == null || layoutEngine == null) {
            if (buffer == null) lineCount = 0;
            return;
        }
        if (!wrapEnabled) {
            while (end > 0 && (buffer.getByte(end - 1) == 32 || buffer.getByte(end - 1) == 29)) {
                end--;
            }
            lineCount = end;
        }
        
        final short width = (short) layoutEngine.rangeWidth(buffer, 0, end, onlyFits);
        lineOffsets = new short[]{width};
    }
    
    private byte lineHeight() {
        return layoutEngine.getLineHeight();
    }
    
    public final void setAlignment(byte alignment) {
        if (aligment != alignment) {
            aligment = alignment;
            invalidate();
        }
    }
    
    @Override
    public final void onStateChange(int id, boolean forward, Sprite sprite) {
        if (id == 6) {
            if (forward) {
                setMaxWidth((short) sprite.getIndex());
            } else {
                sprite.setX(maxWidth);
            }
        } else {
            super.onStateChange(id, forward, sprite);
        }
    }
    
    public final void setFormat(ComponentLoader format) {
        if (layoutEngine != format) {
            layoutEngine = format;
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
        
        // Reads must follow the save order: text, format, alignment, maxWidth, then hasLayout.
        lineCount = textBuffer.length();
        layoutEngine = ComponentLoader.cast(reader.readValue((byte) 5, false, false));
        aligment = reader.readByteValue();
        maxWidth = reader.readShortValue();
        hasLayout = reader.readBoolean();
        
        
        relayout();
    }
    
    public final void setTextBuffer(NullTermString str) {
        storeText(str);
    }
    
    /**
     * The line index must be below lineSpan, because lineEnd may read the next entry.
     */
    public final NullTermString getLine(int lineIndex) {
        final NullTermString buffer = textBuffer;
        if (!hasLayout) return buffer;
        final int existingBufferOffset = lineOffset(lineIndex);
        final int lineCharacterCount = lineEnd(lineIndex) - existingBufferOffset + 1;
        return new NullTermString(buffer, existingBufferOffset, lineCharacterCount);
    }
    
    @Override
    public final void render(Renderer sprite) {
        final NullTermString buffer = textBuffer;
        final ComponentLoader ultimateTextObject = layoutEngine;
        if (buffer.isEmpty() || ultimateTextObject == null) return;
        
        // The single-run path reads lineOffsets[0], which layoutText or relayout must have set.
        if (!hasLayout || lineSpan <= 1) {
            sprite.renderItem(buffer, x, y, width, height, ultimateTextObject, aligment, 0, lineCount, lineOffsets[0], maxWidth);
            return;
        }
        sprite.renderLines(buffer, breakPositions, lineSpan, x, y, width, height, lineStart, ultimateTextObject, aligment, lineOffsets, maxWidth);
    }
    
    @Override
    public final void onVisibilityChanged() {
        if (visible && hasLayout) invalidate();
        super.onVisibilityChanged();
    }
    
    @Override
    public final void onBoundsChanged() {
        // textLength holds the width used by the last layout, so relayout happens only on a width
        // change.
        if (hasLayout && textLength != width) relayout();
    }

    public byte aligment;
    public short[] lineOffsets;
    public short textLength;
    public short maxWidth;
    public ComponentLoader layoutEngine;
    public short lineStart;
    public int lineCount;
    public NullTermString textBuffer;
    public int[] breakPositions;
    public boolean hasLayout;
    public boolean wrapEnabled;
    public short lineSpan;
}
