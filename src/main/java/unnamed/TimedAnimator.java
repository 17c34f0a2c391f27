/*
 * A component that keeps its own elapsed clock and passes it to a vector of child components.
 * update adds the incoming delta, scaled by speed unless speed still equals its initial value, and
 * then calls propagate. Removing a child only nulls its slot and sets needsRebuild; rebuild
 * compacts the vector at the end of update, so indices stay fixed while children are being
 * updated.
 */
package unnamed;

import java.util.Vector;

public class TimedAnimator extends Component {
	/**
	 * Running total of scaled steps, passed to children as their time instead of the time given to
	 * update.
	 */
	public int elapsed;
	public boolean stopped;
	public int speed;
	/**
	 * Carries the part dropped by the right shift into the next update, so no time is lost across
	 * many small steps.
	 */
	public int remainder;
	public boolean needsRebuild;
	public Vector children;

	public TimedAnimator() {
		super();
		this.speed = FixedMath.identity(FixedMath.powerOfTwo(16));
		this.remainder = FixedMath.identity(FixedMath.zero());
		this.children = AwVectors.create();
	}


	public static TimedAnimator cast(Object obj) {
		return (TimedAnimator) obj;
	}

	public void rebuild() {
		if (this.needsRebuild) {
			Vector children = this.children;
			int index;
			// Each null is filled by moving the last element into it and then removing the last
			// slot, so order is not kept. For example, [a, null, b] becomes [a, b].
			while ((index = AwVectors.indexOf(null, children)) != -1) {
				AwVectors.setAt(AwVectors.getAt(AwVectors.size(children) - 1, children), index, children);
				AwVectors.removeAt(AwVectors.size(children) - 1, children);
			}
			this.needsRebuild = false;
		}
	}

	public final void setSpeed(int value) {
		this.speed = FixedMath.shiftRight(0, value);
	}

	/**
	 * The size is taken before the loop. Children added during iteration (i >= count) get delta 0.
	 */
	public void propagate(int time, int delta) {
		int count = AwVectors.size(this.children);
		int i = 0;
		while (i < AwVectors.size(this.children)) {
			Component child = AwVectors.getAt(i, this.children);
			if (child != null) {
				if (i >= count) {
					delta = 0;
				}
				child.update(time, delta);
			}
			++i;
		}
	}

	public void addChild(Component child) {
		// A child already present is not added a second time.
		if (!this.contains(child)) {
			AwVectors.add(child, this.children);
		}
	}

	public void readFrom(SaveReader reader) {
		this.elapsed = reader.readIntValueRaw();
		this.stopped = reader.readBoolean();
		this.speed = reader.decodeInt();
		AwVectors.refill(reader, this.children);
		// Cleared after loading, so a compaction pending before the load does not run.
		this.needsRebuild = false;
	}

	public void removeChild(Component child) {
		int index = AwVectors.indexOf(child, this.children);
		if (index >= 0) {
			// The slot is nulled instead of removed, so a removal during propagate does not shift
			// later children's indices.
			AwVectors.setAt(null, index, this.children);
			this.needsRebuild = true;
		}
	}

	/**
	 * Stopped when stopped is set, or when speed compares equal to zero.
	 */
	public final boolean isStopped() {
		if (!this.stopped) {
			int speed = this.speed;
			if (!FixedMath.isEqual(FixedMath.zero(), speed)) {
				return false;
			}
		}
		return true;
	}

	public final void reset() {
		this.elapsed = 0;
		// Besides clearing the clock, reset also stops the animator; start must be called to
		// resume it.
		this.stopped = true;
	}

	public final boolean contains(Component child) {
		return AwVectors.indexOf(child, this.children) >= 0;
	}

	public final void stop() {
		this.stopped = true;
	}

	public final int getSpeed() {
		return FixedMath.shiftLeft(0, this.speed);
	}

	@Override
	public final void update(int time, int delta) {
		if (!this.isStopped()) {
			int speed = this.speed;
			int step = delta;
			// The constructor's value powerOfTwo(16) skips scaling. Otherwise delta is scaled by
			// speed, and what shifting right by 16 drops is kept in remainder for the next update.
			if (!FixedMath.isEqual(FixedMath.powerOfTwo(16), speed)) {
				int scaled = FixedMath.fromIntShifted(step, 16);
				int product = FixedMath.mulShift(this.speed, 16, scaled);
				int sum = FixedMath.identity(FixedMath.add(this.remainder, product));
				int shifted = FixedMath.shiftRightRaw(16, sum);
				step = shifted;
				this.remainder = FixedMath.subtract(FixedMath.fromIntShifted(step, 16), sum);
			}
			this.elapsed += step;
			this.propagate(this.elapsed, step);
		}
		// Runs even when stopped, so removals made while stopped are compacted on the next update.
		this.rebuild();
	}

	public final void start() {
		this.stopped = false;
	}
}
