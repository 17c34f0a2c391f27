package unnamed;

/**
 * Every instance starts at seed 0; ChargeState reseeds the bag's generator for each game
 * through TetrisGame.setRandomSeed.
 */
public final class LcgRandom {
	public int seed;

	public LcgRandom() {
		this(0);
	}

	private LcgRandom(int seed) {
		this.seed = seed;
	}

	private int nextRandom() {
		// int overflow wraps modulo 2^32, which this step relies on.
		this.seed = this.seed * 214013 + 2531011;
		// Takes bits 16..30, giving 0..32767.
		return this.seed >> 16 & 32767;
	}

	public static LcgRandom[] createArray(int count) {
		LcgRandom[] randoms = new LcgRandom[count];
		int index = 0;
		while (index < count) {
			randoms[index] = new LcgRandom();
			++index;
		}
		return randoms;
	}

	public final short nextInRange(short min, short max) {
		// Inclusive range: min 2, max 5 gives value % 4 + 2, so 2..5.
		return max == min ? min : (short) (this.nextRandom() % (max - min + 1) + min);
	}
}
