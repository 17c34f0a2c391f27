package unnamed;

/**
 * Subclasses move their state to and from a BufferStream.
 */
public abstract class StateCodec {
	public abstract void decode(BufferStream dst);
	public abstract void encode(BufferStream src);
}
