/*
 * Declares paired save and restore of state through a BufferStream.
 */
package unnamed;

public abstract class StateCodec {
	public abstract void writeTo(BufferStream dst);
	public abstract void readFrom(BufferStream src);
}
