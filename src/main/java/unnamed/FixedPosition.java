/*
 * Moves a sprite along a straight fixed-point path. start records a pixel origin and scaled
 * velocities, and each moveTo call recomputes the pixel position from elapsed time plus an extra
 * vertical fall. The sprite is created hidden, with a randomly chosen frame.
 */
package unnamed;

public final class FixedPosition extends AnimatedSprite {
	public FixedPosition(SpriteSet initialFrames) {
		setSprite(initialFrames);
		setVisible(false);
	}

	/**
	 * Position is start + time*velocity, plus fall on y. The fixed results are shifted right 16
	 * to whole pixels.
	 */
	public final void moveTo(int fall, int time) {
		int xOffset = FixedMath.multiply(time, velocityX);
		int yOffset = FixedMath.multiply(time, velocityY);
		int baseX = FixedMath.add(xOffset, startX);
		int scaledX = FixedMath.identity(baseX);
		int baseY = FixedMath.add(fall, FixedMath.add(yOffset, startY));
		int scaledY = FixedMath.identity(baseY);
		setPosition((short) FixedMath.shiftRightRaw(16, scaledX),
								(short) FixedMath.shiftRightRaw(16, scaledY));
	}

	public final void setSprite(SpriteSet pool) {
		setFrameSet(pool);
		if (pool != null) {
			// A random starting frame between 0 and count-1 is picked; a null set skips this, so
			// getCount is never called on null.
			setFrameIndex(MathUtil.randomShort((short) 0, (short) (pool.getCount() - 1)));
		}
	}

	public final void start(short x, short y, int vx, int vy) {
		setPosition(x, y);
		startX = FixedMath.fromIntShifted(x, 16);
		startY = FixedMath.fromIntShifted(y, 16);
		// Velocities are shifted right 10 before being stored.
		velocityX = FixedMath.shiftRightFixed(10, vx);
		velocityY = FixedMath.shiftRightFixed(10, vy);
	}

	public int velocityX = FixedMath.ofRaw(0);
	public int velocityY = FixedMath.ofRaw(0);
	public int startX = FixedMath.ofRaw(0);
	public int startY = FixedMath.ofRaw(0);
}
