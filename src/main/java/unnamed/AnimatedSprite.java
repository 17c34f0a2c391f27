/*
 * Shows one frame of a BlockSource frame set and sizes itself to that frame's offsets, unless a
 * tiling flag keeps the current width or height. Changing the frame set, reading saved state and
 * applying state change 7 all end in setFrameIndex, which wraps the index and resets the extent.
 * render then draws the chosen frame at the sprite's position, size and alpha.
 */
package unnamed;

public class AnimatedSprite extends ShapeSprite {
  public int frameIndex;
  public BlockSource frameSet;
  /**
   * One-slot scratch array that onStateChange fills from the track before passing its value to
   * setFrameIndex.
   */
  public int[] frameBuffer;

  public AnimatedSprite() {
    frameBuffer = new int[1];
  }

  public static AnimatedSprite fromObject(Object value) {
    return (AnimatedSprite) value;
  }

  /**
   * Wraps by the frame count, e.g. 7 with 5 frames gives 2. tileX keeps the current width and
   * tileY keeps the current height instead of using the frame's offsets.
   */
  public final void setFrameIndex(int index) {
    if (this.frameSet != null) {
      // A frame set with zero frames makes this remainder throw ArithmeticException.
      index %= this.frameSet.getCount();
      this.frameIndex = index;
      short offsetX = this.frameSet.getOffsetX(index);
      short offsetY = this.frameSet.getOffsetY(index);
      int newWidth = offsetX;
      if (this.tileX) {
        newWidth = this.width;
      }

      int newHeight = offsetY;
      if (this.tileY) {
        newHeight = this.height;
      }

      this.setExtent((short) newWidth, (short) newHeight);
    }

  }

  @Override
  public final void onStateChange(int id, boolean apply, Sprite track) {
    if (id == 7) {
      if (apply) {
        int[] buffer = this.frameBuffer;
        track.copyTo(buffer, 1);
        this.setFrameIndex(buffer[0]);
      } else {
        track.setValues(new int[]{this.frameIndex}, 1);
      }

    } else {
      super.onStateChange(id, apply, track);
    }
  }

  public final void setFrameSet(BlockSource frames) {
    this.frameSet = frames;
    this.setFrameIndex(this.frameIndex);
  }

  @Override
  public final void readState(SaveReader reader) {
    this.shapeData = null;
    super.readState(reader);
    // Fields come in a fixed order: base state, then the frame set, then the index. setFrameIndex
    // then rebuilds the extent from them.
    this.frameSet = BlockSource.fromObject(reader.readValue((byte) -58, true, false));
    this.frameIndex = reader.readIntValueRaw();
    this.setFrameIndex(this.frameIndex);
  }

  @Override
  public final void render(Sprite2 target) {
    if (this.frameSet != null) {
      this.frameSet
          .drawFrame(this.frameIndex, target, this.x, this.y, this.width, this.height, this.alpha,
              this.tileX, this.tileY);
    }
  }
}
