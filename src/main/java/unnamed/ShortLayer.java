package unnamed;

public final class ShortLayer extends Sprite
{

	public short[] cells;

	public ShortLayer()
	{
	}

	/**
	 * Does nothing until the layer has an owner.
	 */
	@Override
	public final void update(int flags, int _flags)
	{
		if(owner != null)
		{
			AdaptiveFilter.sample(flags, coords, cells);
			tick();
		}
	}

	@Override
	public final void load(SaveReader saveReader)
	{
		// Base fields come first in the stream, and the cell shorts follow.
		super.load(saveReader);
		cells = AdaptiveFilter.asShortArray(saveReader.readValue((byte)18, false, false));
	}

	public static ShortLayer cast2(Object obj)
	{
		return (ShortLayer)obj;
	}
}
