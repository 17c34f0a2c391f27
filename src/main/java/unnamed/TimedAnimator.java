package unnamed;

import java.util.Vector;

public class TimedAnimator extends Component {
	public int elapsed;
	public boolean visible;
	public int flags;
	public int remainder;
	public boolean needsRebuild;
	public Vector children;

	public TimedAnimator() {
		super();
		this.flags = FixedMath.identity(FixedMath.powerOfTwo(16));
		this.remainder = FixedMath.identity(FixedMath.zero());
		this.children = AwVectors.create();
	}


	public static TimedAnimator cast(Object obj) {
		return (TimedAnimator) obj;
	}

	/**
	 * Fills each null slot with the last element and drops the last, so order is not kept.
	 */
	public void rebuild() {
		if (this.needsRebuild) {
			Vector children = this.children;
			int index;
			while ((index = AwVectors.indexOf((Component) null, children)) != -1) {
				AwVectors.setAt(AwVectors.getAt(AwVectors.size(children) - 1, children), index, children);
				AwVectors.removeAt(AwVectors.size(children) - 1, children);
			}
			this.needsRebuild = false;
		}
	}

	public final void setFlags(int value) {
		this.flags = FixedMath.shiftRight(0, value);
	}

	/**
	 * The size is taken before the loop. Children added during iteration (i >= count) get dy 0.
	 */
	public void propagate(int dx, int dy) {
		int count = AwVectors.size(this.children);
		int i = 0;
		while (i < AwVectors.size(this.children)) {
			Component child = AwVectors.getAt(i, this.children);
			if (child != null) {
				if (i >= count) {
					dy = 0;
				}
				child.update(dx, dy);
			}
			++i;
		}
	}

	/**
	 * A child is added only once.
	 */
	public void addChild(Component child) {
		if (!this.contains(child)) {
			AwVectors.add(child, this.children);
		}
	}

	public void readFrom(SaveReader reader) {
		this.elapsed = reader.readIntValueRaw();
		this.visible = reader.readBoolean();
		this.flags = reader.decodeInt();
		AwVectors.refill(reader, this.children);
		this.needsRebuild = false;
	}

	/**
	 * The slot is nulled instead of removed so indices stay valid during propagate; rebuild
	 * compacts later.
	 */
	public void removeChild(Component child) {
		int index = AwVectors.indexOf(child, this.children);
		if (index >= 0) {
			AwVectors.setAt(null, index, this.children);
			this.needsRebuild = true;
		}
	}

	/**
	 * Active when visible, or when flags compares equal to zero.
	 */
	public final boolean isActive() {
		if (!this.visible) {
			int flags = this.flags;
			if (!FixedMath.isEqual(FixedMath.zero(), flags)) {
				return false;
			}
		}
		return true;
	}

	public final void reset() {
		this.elapsed = 0;
		this.visible = true;
	}

	public final boolean contains(Component child) {
		return AwVectors.indexOf(child, this.children) >= 0;
	}

	public final void markDirty() {
		this.visible = true;
	}

	public final int getTime() {
		return FixedMath.shiftLeft(0, this.flags);
	}

	@Override
	public final void update(int dx, int dy) {
		if (!this.isActive()) {
			int flags = this.flags;
			int raw = dy;
			// The constructor's value powerOfTwo(16) skips scaling. Otherwise dy is scaled by
			// flags, and what shifting right by 16 drops is kept in remainder for the next update.
			if (!FixedMath.isEqual(FixedMath.powerOfTwo(16), flags)) {
				int scaled = FixedMath.fromIntShifted(raw, 16);
				int product = FixedMath.mulShift(this.flags, 16, scaled);
				int sum = FixedMath.identity(FixedMath.add(this.remainder, product));
				int shifted = FixedMath.shiftRightRaw(16, sum);
				raw = shifted;
				this.remainder = FixedMath.subtract(FixedMath.fromIntShifted(raw, 16), sum);
			}
			this.elapsed += raw;
			int step = raw;
			this.propagate(this.elapsed, step);
		}
		// Compaction runs whether or not time advanced.
		this.rebuild();
	}

	public final void clearDirty() {
		this.visible = false;
	}
}
