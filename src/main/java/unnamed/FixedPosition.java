package unnamed;

/**
 * Starts hidden, with a random frame from its initial set.
 */
public final class FixedPosition extends AnimatedSprite {
	public FixedPosition(SpriteSet initialFrames) {
		setSprite(initialFrames);
		setVisible(false);
	}

	/**
	 * Position is start + progress*scale, plus depth on y. The fixed results are shifted right 16
	 * to whole pixels.
	 */
	public final void setFixed(int depth, int progress) {
		int xOffset = FixedMath.multiply(progress, scaleX);
		int yOffset = FixedMath.multiply(progress, scaleY);
		int baseX = FixedMath.add(xOffset, fixedX);
		int scaledX = FixedMath.identity(baseX);
		int baseY = FixedMath.add(depth, FixedMath.add(yOffset, fixedY));
		int scaledY = FixedMath.identity(baseY);
		setPosition((short) FixedMath.shiftRightRaw(16, scaledX),
								(short) FixedMath.shiftRightRaw(16, scaledY));
	}

	public final void setSprite(SpriteSet pool) {
		setFrameSet(pool);
		if (pool != null) {
			setFrameIndex(MathUtil.randomShort((short) 0, (short) (pool.getCount() - 1)));
		}
	}

	public final void setAll(short fx, short fy, int vx, int vy) {
		setPosition(fx, fy);
		int shift = 16;
		fixedX = FixedMath.fromIntShifted(fx, shift);
		fixedY = FixedMath.fromIntShifted(fy, shift);
		// Velocities are shifted right 10 before being stored as scale.
		scaleX = FixedMath.shiftRightFixed(10, vx);
		scaleY = FixedMath.shiftRightFixed(10, vy);
	}

	public int scaleX = FixedMath.ofRaw(0);
	public int scaleY = FixedMath.ofRaw(0);
	public int fixedX = FixedMath.ofRaw(0);
	public int fixedY = FixedMath.ofRaw(0);
}
