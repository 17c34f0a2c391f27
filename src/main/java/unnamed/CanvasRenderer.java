/*
 * Draws images and coloured rectangles onto an Android Canvas through the Sprite2 drawing
 * interface. Each draw first replaces the canvas clip with its target rectangle, so nothing spills
 * outside it. The shared Paint carries the alpha or ARGB colour from the public draw methods into
 * the private helpers. Outlined rectangles are built from four one-pixel fills, and each fill is
 * cut to the renderer's own x, y, width and height.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

public final class CanvasRenderer extends Sprite2 {

    public Paint	   paint	= new Paint();
    public Canvas    canvas = new	 Canvas();

    public CanvasRenderer(int[] size) {
        super(size);
        paint	= new Paint();
        paint.setAntiAlias(true);
    }

    private void clip(int x, int y, int width, int height) {
        Rect r = new Rect(x, y, x + width, y + height);
        // REPLACE discards any earlier clip, so each draw sets its own region instead of
        // intersecting it with the previous one.
        canvas.clipRect(r, Region.Op.REPLACE);
    }

    private void drawImage(ImageData img, int xe, int ye, int xs, int ys, int w, int h, byte tm) {
        clip(xe, ye, w, h);

        // src and dst are the same size, so the bitmap is copied unscaled from (xs, ys) to (xe,
        // ye).
        Rect src	= new Rect(xs, ys, xs + w, ys + h);
        Rect dst	= new Rect(xe, ye, xe + w, ye + h);

        if (tm == 0) {
            canvas.drawBitmap(img.toBitmap(), src, dst, paint);
        } else {
            // Bit 2 mirrors horizontally, bit 1 vertically, around the target's center
            canvas.save();
            canvas.scale(
                    (tm & 2) != 0
                    ? (-1)
                    : 1,
                    (tm & 1) != 0
                    ? (-1)
                    : 1,
                    xe + (w / 2),
                    ye + (h / 2));
            canvas.drawBitmap(img.toBitmap(), src, dst, paint);
            // restore undoes the mirroring scale, so later draws are not flipped.
            canvas.restore();
        }
    }

    private void fillRect(short x, short y, short w, short h) {
        int cmax	= (x + w);
        int rmax	= (y + h);
        int dcmax	= (this.x + this.width);
        int drmax	= (this.y + this.height);

        // Intersects the requested rect with the renderer's bounds. For example, with bounds
        // spanning x 0 to 100, a rect at x 90 with width 20 gives c 90 and cw 10.
        short c		= (short) (this.x > x ? this.x : x);
        short r		= (short) (this.y > y ? this.y : y);
        short cw	= (short) ((dcmax < cmax ? dcmax : cmax) - c);
        short rw	= (short) ((drmax < rmax ? drmax : rmax) - r);

        // An empty or negative overlap draws nothing.
        if (cw > 0 && rw > 0) {
            clip(c, r, cw, rw);

            paint.setStyle(Paint.Style.FILL);

            Rect p = new Rect(c, r, cw + c, rw + r);
            canvas.drawRect(p, paint);
        }
    }

    @Override
    public final void drawContent(ImageData source,
                                  int xe, int ye,
                                  int xs, int ys,
                                  int w, int h,
                                  byte tm,
                                  short alpha) {
        paint.setAlpha(alpha);
        drawImage(source, xe, ye, xs, ys, w, h, tm);
    }

    @Override
    public final void drawColorRect(short x, short y, short w, short h, boolean fill, int r, int g, int b, short a) {
        // The colour is set here because fillRect only sets the paint style and reuses this paint.
        paint.setARGB(a, r, g, b);

        // Shifts the coordinates by offsetX and offsetY into renderer space; cw and rw hold the
        // shifted x and y, not widths.
        short cw	= (short) (offsetX + x);
        short rw	= (short) (offsetY + y);

        if (fill) {
            fillRect(cw, rw, w, h);
        }
        else {
            // An edge is drawn only if it lies inside the renderer's bounds. For example, a rect
            // whose top is above this.y gets no top line.
            if (this.y <= rw) {
                fillRect(cw, rw, w, (short) 1);
            }

            if (this.x <= cw) {
                fillRect(cw, rw, (short) 1, h);
            }

            if ((this.y + this.height) >= (rw + h)) {
                fillRect(cw, (short) (rw + h - 1), w, (short) 1);
            }

            if ((this.x + this.width) >= (cw + w)) {
                fillRect((short) (cw + w - 1), rw, (short) 1, h);
            }
        }
    }
}
