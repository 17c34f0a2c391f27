package unnamed;

public final class ShortLayer extends Sprite
{

	public short[] keyframes;

	public ShortLayer()
	{
	}

	/**
	 * Does nothing until the track has an owner.
	 */
	@Override
	public final void update(int time, int delta)
	{
		if(owner != null)
		{
			AdaptiveFilter.sample(time, coords, keyframes);
			tick();
		}
	}

	@Override
	public final void load(SaveReader saveReader)
	{
		// Base fields come first in the stream, and the keyframe shorts follow.
		super.load(saveReader);
		keyframes = AdaptiveFilter.asShortArray(saveReader.readValue((byte)18, false, false));
	}

	public static ShortLayer cast(Object obj)
	{
		return (ShortLayer)obj;
	}
}
