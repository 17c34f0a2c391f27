/*
 * Base for a clipped drawing surface that also collects up to three dirty rectangles and repaints
 * them. Adding offsetX/offsetY turns local coordinates into surface coordinates, and x, y, width
 * and height hold the current clip. The render helpers trim each draw to that clip before calling
 * drawContent, unless unclipped says the draw is already inside. updateClip marks a widget's area,
 * addDirtyRect merges it into the slots, and flushRects has GameEngine render each rectangle.
 */
package unnamed;

public abstract class Sprite2 {
    /**
     * Surface extent copied at construction; its X and Y give the full area that flushRects
     * repaints when valid is false.
     */
    public int[] size;
    public short[] bounds;
    /**
     * Largest number of extra pixels a merge may add beyond the two areas it joins.
     */
    public int mergeThreshold;
    /**
     * When true, paintClipped draws at the translated position without intersecting the clip. The
     * helpers set it only around draws they have checked to lie inside.
     */
    public boolean unclipped;
    /**
     * Parallel arrays for three dirty rectangles, of which only the first rectCount entries are
     * live. rectArea caches each one's area for merge costs.
     */
    public short[] rectX;
    public short[] rectY;
    public short[] rectW;
    public short[] rectH;
    public int[] rectArea;
    public int rectCount;
    /**
     * Index of the rectangle that nextRect uses next; reset puts it at -1.
     */
    public int cursor;
    /**
     * While false, flushRects discards the collected rectangles and repaints the whole size area.
     */
    public boolean valid;
    /**
     * Translation added to local coordinates by every draw helper; translate accumulates into it.
     */
    public short offsetX;
    public short offsetY;
    /**
     * Current clip rectangle in surface coordinates; nextRect narrows it in place.
     */
    public short x;
    public short y;
    public short width;
    public short height;

    public abstract void drawContent(ImageData imageData, int destX, int destY, int srcX, int srcY, int width, int height, byte transform, short alpha);

    public abstract void drawColorRect(short x, short y, short w, short h, boolean fill, int r, int g, int b, short a);

    public static Sprite2 create(int[] size) {
        return new CanvasRenderer(size);
    }

    /**
     * There are three dirty slots, and cursor starts at -1, so resetCursor must run before
     * nextRect. mergeThreshold is the size's X extent. With X = 240, two 10x10 rectangles at
     * (0,0) and (12,0) merge into 22x10, wasting 220 - 200 = 20 <= 240 pixels, so they are joined.
     */
    public Sprite2(int[] size) {
        this.rectX = new short[3];
        this.rectY = new short[3];
        this.rectW = new short[3];
        this.rectH = new short[3];
        this.rectArea = new int[3];
        this.rectCount = 0;
        this.cursor = -1;
        this.valid = true;
        this.size = Vector3Utils.copyVector(size);
        this.bounds = Rects.of((short) 0, (short) 0, (short) Vector3Utils.getX(size), (short) Vector3Utils.getY(size));
        this.mergeThreshold = Vector3Utils.getX(size);
    }

    /**
     * Replaces the clip outright, with no intersection against the previous clip.
     */
    public final void setBounds(short rx, short ry, short rw, short rh) {
        this.x = rx;
        this.y = ry;
        this.width = rw;
        this.height = rh;
    }

    /**
     * Takes the clip in local coordinates; getLocalX and getLocalY convert back.
     */
    public final void setRelativeBounds(short dx, short dy, short rw, short rh) {
        setBounds((short) (this.offsetX + dx), (short) (this.offsetY + dy), rw, rh);
    }

    public final void translate(short dx, short dy) {
        InvocationCounter.increment();
        this.offsetX += dx;
        this.offsetY += dy;
    }

    /**
     * Sums x - offsetX over every ancestor to move the widget's rectangle into surface
     * coordinates, then trims it to its immediate parent. Nothing is marked if an ancestor is
     * invisible or the chain's top is not the GameEngine. Take a parent at (100, 50), sized 25x40
     * with offsets 0, under a root at (0, 0). A widget at (10, 5) sized 20x10 becomes (110, 55)
     * and is trimmed to 15x10.
     */
    public final void updateClip(Widget self) {
        short ex = self.x;
        short ey = self.y;
        short ew = self.width;
        short eh = self.height;
        DisplayGroup displayGroup = self.parent;
        short totalOX = 0;
        short totalOY = 0;
        if (displayGroup != null) {
            DisplayGroup cur = displayGroup;
            Widget prev = self;
            while (cur != null) {
                if (!cur.visible) {
                    return;
                }
                totalOX = (short) (totalOX + (cur.x - cur.offsetX));
                totalOY = (short) (totalOY + (cur.y - cur.offsetY));
                DisplayGroup next = cur.parent;
                prev = cur;
                cur = next;
            }
            if (GameEngine.getInstance() == prev) {
                short absEx = (short) (ex + totalOX);
                short absEy = (short) (ey + totalOY);
                short pAbsLeft = (short) (self.parent.offsetX + totalOX);
                short pAbsTop = (short) (self.parent.offsetY + totalOY);
                int right = absEx + ew;
                int pRight = pAbsLeft + self.parent.width;
                int bottom = absEy + eh;
                int pBottom = pAbsTop + self.parent.height;
                short destLeft = pAbsLeft <= absEx ? absEx : pAbsLeft;
                short destTop = pAbsTop <= absEy ? absEy : pAbsTop;
                addDirtyRect(destLeft, destTop, (short) ((pRight < right ? pRight : right) - destLeft), (short) ((pBottom < bottom ? pBottom : bottom) - destTop));
                return;
            }
            return;
        }
        // A widget without a parent is marked only when it is the GameEngine itself, using its own
        // rectangle unchanged.
        if (self == GameEngine.getInstance()) {
            addDirtyRect(ex, ey, ew, eh);
        }
    }

    /**
     * Draws nothing when the byte at index count is 0. The loader receives dx shifted by
     * OffsetMath.computeOffset for the alignment.
     */
    public final void renderItem(NullTermString nullTermString, short dx, short dy, short width, short height, ComponentLoader loader, byte align, int count, int mode, short flags, short layer) {
        if (nullTermString.getByte(count) != 0) {
            short tx = (short) (this.offsetX + dx);
            short ty = (short) (this.offsetY + dy);
            short ex = this.x;
            short ey = this.y;
            short ew = this.width;
            short eh = this.height;
            // Fully inside the clip: draw without clipping; otherwise skip when there is no overlap at all
            if (Rects.fitsIn(ex, ey, ew, eh, tx, ty, width, height)) {
                // unclipped makes paintClipped skip clipping, so it must be cleared after the
                // render for later draws to be clipped again.
                this.unclipped = true;
            } else if (!Rects.overlaps(ex, ey, ew, eh, tx, ty, width, height)) {
                return;
            }
            loader.render(this, nullTermString, (short) (OffsetMath.computeOffset(align, width, flags) + dx), dy, count, mode, layer);
            this.unclipped = false;
        }
    }

    /**
     * Draws lines firstLine to lineCount - 1 from dy downward. The first line is lineHeight -
     * leading tall and the rest are lineHeight. Lines above the clip are skipped by arithmetic.
     * Does nothing if loader is null.
     */
    public final void renderLines(NullTermString text, int[] lineRanges, int lineCount, short dx, short dy, short width, short height, int firstLine, ComponentLoader loader, byte align, short[] lineFlags, short layer) {
        if (loader != null) {
            int lineHeight = loader.getLineHeight();
            int firstHeight = lineHeight - loader.getLeading();
            short tx = (short) (this.offsetX + dx);
            short offY = this.offsetY;
            short ty = (short) (dy + offY);
            boolean insideX = tx >= this.x && (short) (tx + width - 1) <= (short) (this.x + this.width - 1);
            short clipTop = this.y;
            short clipBottom = (short) (this.y + this.height - 1);
            short bottom = (short) (ty + height - 1);
            int hidden = clipTop - ty;
            int visibleTop;
            int line;
            // Skip the lines that lie above the clip rectangle
            if (hidden > 0) {
                visibleTop = ty + hidden;
                // With lineHeight 12 and leading 2, the first line is 10 tall. Hidden 25 gives (25
                // - 10) / 12 + 1 = 2 lines skipped, and the first drawn line is then full height.
                if (hidden > firstHeight) {
                    line = (hidden - firstHeight) / lineHeight + (firstLine + 1);
                    firstHeight = lineHeight;
                } else {
                    line = firstLine;
                }
            } else {
                line = firstLine;
                visibleTop = ty;
            }
            // If the skip passes the last line, nothing is drawn.
            if (line <= lineCount - 1) {
                short visibleBottom = bottom <= clipBottom ? bottom : clipBottom;
                int skippedHeight = (line - firstLine) * lineHeight;
                short lineY = (short) (ty - this.offsetY + skippedHeight);
                int top = visibleTop - offY;
                int limit = visibleBottom - offY;
                int lineTop = dy + skippedHeight;
                int lineBottom = lineTop + firstHeight;
                while (true) {
                    // A line is drawn unclipped only when it lies inside the clip both across and
                    // vertically.
                    this.unclipped = insideX && lineTop >= top && lineBottom - 1 <= limit;
                    // Each range packs the last index in the high half and the first index in the low half
                    int end = lineRanges[line] >> 16;
                    int start = lineRanges[line] & 0xffff;
                    // A range of (5 << 16) | 2 draws characters 2 to 5, a length of 5 - 2 + 1 = 4.
                    loader.render(this, text, (short) (OffsetMath.computeOffset(align, width, lineFlags[line]) + dx), lineY, start, end - start + 1, layer);
                    lineY += lineHeight;
                    line++;
                    int nextBottom = lineBottom + lineHeight;
                    // At least one line is drawn. The loop ends when the lines run out or the line
                    // just drawn reaches below the clip.
                    if (line >= lineCount || lineBottom > limit) {
                        break;
                    }
                    lineTop = lineBottom;
                    lineBottom = nextBottom;
                }
                this.unclipped = false;
                return;
            }
        }
    }

    /**
     * Draws a width x height region of imageData starting at source (x, y), at the local position
     * (offsetX, offsetY). Unless unclipped is set, the destination is intersected with the clip.
     * The source origin then moves by as much as the left or top edge moved.
     */
    public final void paintClipped(ImageData imageData, short offsetX, short offsetY, short x, short y, short width, short height, short alpha) {
        short iOffsetX = (short) (this.offsetX + offsetX);
        short iOffsetY = (short) (this.offsetY + offsetY);
        short drawX;
        short drawY;
        if (!this.unclipped) {
            drawX = this.x;
            drawY = this.y;
            int clipRight = this.width + drawX;
            int right = iOffsetX + width;
            int clipBottom = this.height + drawY;
            int bottom = iOffsetY + height;
            if (drawX <= iOffsetX) {
                drawX = iOffsetX;
            }
            if (drawY <= iOffsetY) {
                drawY = iOffsetY;
            }
            // Take clip x 10 and width 100 with a 30-wide draw at 0. This gives drawX 10 and width
            // min(110, 30) - 10 = 20, and the source x moves right by the same 10.
            height = (short) ((clipBottom < bottom ? clipBottom : bottom) - drawY);
            width = (short) ((clipRight >= right ? right : clipRight) - drawX);
        } else {
            drawY = iOffsetY;
            drawX = iOffsetX;
        }
        // No overlap leaves width or height at or below zero, and then nothing is drawn.
        if (width > 0 && height > 0) {
            drawContent(imageData, drawX, drawY, x + (drawX - iOffsetX), y + (drawY - iOffsetY), width, height, (byte) 0, alpha);
        }
    }

    /**
     * Fills the local area (x, y, w, h) with tileW x tileH tiles. Each tile draws srcW x srcH from
     * (srcX, srcY), placed at (insetX, insetY) within the tile. The area is first cut to the clip,
     * then walked in steps that end on tile edges, so only visible tile parts are drawn.
     */
    public final void paintTiled(ImageData imageData, short tileW, short tileH, short insetX, short insetY, short srcX, short srcY, short srcW, short srcH, short x, short y, short w, short h, short alpha) {
        short imgX = this.offsetX;
        short imgY = this.offsetY;
        short screenX = (short) (x + imgX);
        short screenY = (short) (y + imgY);
        int bx = this.x + this.width;
        int tx = screenX + w;
        int by = this.y + this.height;
        int ty = screenY + h;
        if (this.x > screenX) {
            screenX = this.x;
        }
        if (this.y > screenY) {
            screenY = this.y;
        }
        short clipW = (short) ((bx >= tx ? tx : bx) - screenX);
        short clipH = (short) ((by < ty ? by : ty) - screenY);
        if (clipW > 0 && clipH > 0) {
            int left = screenX - imgX;
            int right = left + clipW;
            int row = screenY - imgY;
            int rowEnd = row + clipH;
            int rowStep;
            for (; row < rowEnd; row += rowStep) {
                // Phase inside the tile. The clipped area never starts above y or left of x, so
                // the phase is never negative.
                int tileY = (row - y) % tileH;
                int rowSpan = MathUtil.min(tileH, rowEnd - row + tileY);
                rowStep = rowSpan - tileY;
                int dstInsetY = MathUtil.max(0, insetY - tileY);
                int srcInsetY = MathUtil.max(0, tileY - insetY);
                int drawH = MathUtil.max(0, MathUtil.min(srcH, rowSpan - insetY) - srcInsetY);
                int tileX;
                int colSpan;
                // With tileW 16, x 0 and col 20, tileX is 4 and the step is at most 12, landing on
                // the tile edge at 32. insetX 2 then gives dstInsetX 0 and srcInsetX 2.
                for (int col = left; col < right; col += colSpan - tileX) {
                    tileX = (col - x) % tileW;
                    colSpan = MathUtil.min(tileW, right - col + tileX);
                    int dstInsetX = MathUtil.max(0, insetX - tileX);
                    int srcInsetX = MathUtil.max(0, tileX - insetX);
                    int drawW = MathUtil.max(0, MathUtil.min(srcW, colSpan - insetX) - srcInsetX);
                    // Each piece ends no further right than col + colSpan - tileX, which lies
                    // inside the already clipped area, so paintClipped can skip clipping.
                    this.unclipped = true;
                    paintClipped(imageData, (short) (col + dstInsetX), (short) (row + dstInsetY), (short) (srcInsetX + srcX), (short) (srcY + srcInsetY), (short) drawW, (short) drawH, alpha);
                }
            }
            this.unclipped = false;
        }
    }

    /**
     * Empties the dirty list and puts cursor back to -1; resetCursor must run before the next
     * nextRect.
     */
    public final void reset() {
        this.cursor = -1;
        clearRects();
    }

    public final void resetCursor() {
        this.cursor = 0;
    }

    public final boolean hasRects() {
        return this.rectCount > 0;
    }

    public final void clearRects() {
        this.rectCount = 0;
    }

    /**
     * Ignores empty rectangles. It merges into the first stored rectangle whose union wastes no
     * more than mergeThreshold, while noting the union with the smallest area. A free slot
     * otherwise takes the rectangle as is. With all three slots full, that smallest union competes
     * with each stored pair's union, and the smaller area wins.
     */
    public final void addDirtyRect(short rx, short ry, short rw, short rh) {
        if (rw <= 0 || rh <= 0) {
            return;
        }
        int area = rw * rh;
        int[] areas = this.rectArea;
        int count = this.rectCount;
        int mergeIdx = 0;
        boolean useSelf = false;
        short selfX = 0;
        short selfY = 0;
        short selfW = 0;
        short selfH = 0;
        int minCost = 2000000;
        for (int i = 0; i < count; i++) {
            short x2 = this.rectX[i];
            short y2 = this.rectY[i];
            short w2 = this.rectW[i];
            short h2 = this.rectH[i];
            short mx = MathUtil.minShort(x2, rx);
            short my = MathUtil.minShort(y2, ry);
            short mw = (short) (MathUtil.maxShort((short) (x2 + w2), (short) (rx + rw)) - mx);
            short mh = (short) (MathUtil.maxShort((short) (y2 + h2), (short) (ry + rh)) - my);
            int mergedArea = mw * mh;
            if (mergedArea - (this.rectArea[i] + area) <= this.mergeThreshold) {
                this.rectX[i] = mx;
                this.rectY[i] = my;
                this.rectW[i] = mw;
                this.rectH[i] = mh;
                areas[i] = mergedArea;
                return;
            } else if (mergedArea < minCost) {
                mergeIdx = i;
                minCost = mergedArea;
                selfH = mh;
                selfW = mw;
                selfY = my;
                selfX = mx;
            }
        }
        if (count < 3) {
            this.rectX[count] = rx;
            this.rectY[count] = ry;
            this.rectW[count] = rw;
            this.rectH[count] = rh;
            areas[count] = rw * rh;
            this.rectCount++;
            return;
        }
        // All slots are taken: merge the cheapest pair, which may be two stored rectangles
        int partner = 1;
        for (int i2 = 0; i2 < 2; i2++) {
            for (int partner2 = i2 + 1; partner2 < 3; partner2++) {
                short x22 = this.rectX[i2];
                short y22 = this.rectY[i2];
                short w22 = this.rectW[i2];
                short h22 = this.rectH[i2];
                short x3 = this.rectX[partner2];
                short y3 = this.rectY[partner2];
                short w3 = this.rectW[partner2];
                short h3 = this.rectH[partner2];
                short mx2 = MathUtil.minShort(x22, x3);
                short my2 = MathUtil.minShort(y22, y3);
                short mw2 = (short) (MathUtil.maxShort((short) (x22 + w22), (short) (x3 + w3)) - mx2);
                short mh2 = (short) (MathUtil.maxShort((short) (y22 + h22), (short) (y3 + h3)) - my2);
                int cost2 = mw2 * mh2;
                if (cost2 < minCost) {
                    mergeIdx = i2;
                    minCost = cost2;
                    selfH = mh2;
                    selfW = mw2;
                    selfY = my2;
                    selfX = mx2;
                    useSelf = true;
                    partner = partner2;
                }
            }
        }
        this.rectX[mergeIdx] = selfX;
        this.rectY[mergeIdx] = selfY;
        this.rectW[mergeIdx] = selfW;
        this.rectH[mergeIdx] = selfH;
        areas[mergeIdx] = minCost;
        // When a stored pair wins, the pair is merged into its lower slot and the new rectangle
        // takes the partner's slot. For example, a pair whose union is 250 beats a new-rectangle
        // union of 900.
        if (useSelf) {
            this.rectX[partner] = rx;
            this.rectY[partner] = ry;
            this.rectW[partner] = rw;
            this.rectH[partner] = rh;
            areas[partner] = rw * rh;
        }
    }

    /**
     * Intersects the clip with the rectangle at cursor and advances cursor, returning false once
     * cursor reaches rectCount. The clip shrinks in place, so callers must restore it between
     * calls. An empty intersection leaves width or height at or below zero.
     */
    public final boolean nextRect() {
        boolean result = false;
        if (this.cursor < this.rectCount) {
            int i = this.cursor;
            short rx = this.rectX[i];
            short ry = this.rectY[i];
            int right = this.rectW[i] + rx;
            int bx = this.x + this.width;
            int bottom = this.rectH[i] + ry;
            int by = this.y + this.height;
            if (rx > this.x) {
                this.x = rx;
            }
            if (ry > this.y) {
                this.y = ry;
            }
            int clippedBottom = bottom >= by ? by : bottom;
            this.width = (short) ((right < bx ? right : bx) - this.x);
            this.height = (short) (clippedBottom - this.y);
            this.cursor++;
            result = true;
        }
        return result;
    }

    /**
     * Clip left edge in local coordinates, the inverse of setRelativeBounds.
     */
    public final short getLocalX() {
        return (short) (this.x - this.offsetX);
    }

    public final short getLocalY() {
        return (short) (this.y - this.offsetY);
    }

    public final short getWidth() {
        return this.width;
    }

    public final short getHeight() {
        return this.height;
    }

    public final void flushRects() {
        if (!this.valid) {
            clearRects();
            addDirtyRect((short) 0, (short) 0, (short) Vector3Utils.getX(this.size), (short) Vector3Utils.getY(this.size));
        }
        int[] areas = this.rectArea;
        // Each later rectangle whose union with rectangle i wastes no more than mergeThreshold is
        // folded into i, and the tail shifts down. j-- re-examines the rectangle moved into j, and
        // i's fields are re-read so later tests use the grown rectangle.
        for (int i = 0; i < this.rectCount - 1; i++) {
            short mx = this.rectX[i];
            short my = this.rectY[i];
            short mw = this.rectW[i];
            short mh = this.rectH[i];
            int j = i + 1;
            while (j < this.rectCount) {
                short x2 = this.rectX[j];
                short y2 = this.rectY[j];
                short w2 = this.rectW[j];
                short h2 = this.rectH[j];
                short mx2 = MathUtil.minShort(mx, x2);
                short my2 = MathUtil.minShort(my, y2);
                short mw2 = (short) (MathUtil.maxShort((short) (mx + mw), (short) (x2 + w2)) - mx2);
                short mh2 = (short) (MathUtil.maxShort((short) (my + mh), (short) (y2 + h2)) - my2);
                int mergedArea = mw2 * mh2;
                int cost = mergedArea - (this.rectArea[i] + this.rectArea[j]);
                if (cost <= this.mergeThreshold) {
                    this.rectX[i] = mx2;
                    this.rectY[i] = my2;
                    this.rectW[i] = mw2;
                    this.rectH[i] = mh2;
                    areas[i] = mergedArea;
                    for (int k = j + 1; k < this.rectCount; k++) {
                        this.rectX[k - 1] = this.rectX[k];
                        this.rectY[k - 1] = this.rectY[k];
                        this.rectW[k - 1] = this.rectW[k];
                        this.rectH[k - 1] = this.rectH[k];
                        areas[k - 1] = areas[k];
                    }
                    mx = this.rectX[i];
                    my = this.rectY[i];
                    mw = this.rectW[i];
                    mh = this.rectH[i];
                    this.rectCount--;
                    j--;
                }
                j++;
            }
        }
        resetCursor();
        short oldX = this.x;
        short oldY = this.y;
        short oldW = this.width;
        short oldH = this.height;
        // Each rectangle narrows the clip saved before the loop, and only non-empty results are
        // rendered. The saved clip is restored after every step so the next intersection starts
        // from it.
        while (nextRect()) {
            if (this.width > 0 && this.height > 0) {
                GameEngine.getInstance().render(this);
                setBounds(oldX, oldY, oldW, oldH);
                continue;
            }
            setBounds(oldX, oldY, oldW, oldH);
        }
        // Clears the list and sets cursor to -1 for the next frame.
        reset();
    }
}
