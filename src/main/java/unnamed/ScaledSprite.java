package unnamed;

/**
 * Widget filling its bounds with one colour, given as three components, and an alpha value.
 */
public final class ScaledSprite extends Widget {
	public short alpha;
	public boolean mirrored;
	public short[] color;

	public ScaledSprite() {
		super();
		this.alpha = (short) 255;
		this.color = ShortTriple.create();
	}


	private void fillRect(Sprite2 graphics, short x, short y, short width, short height) {
		// Alpha stays in 0..255, so bit 256 is free to carry the mirror state: alpha 200 mirrored
		// is passed as 456.
		if (this.mirrored) {
			graphics.drawColorRect(x, y, width, height, true,
					ShortTriple.getA(this.color), ShortTriple.getB(this.color),
					ShortTriple.getC(this.color), (short) (this.alpha | 256));
		} else {
			graphics.drawColorRect(x, y, width, height, true,
					ShortTriple.getA(this.color), ShortTriple.getB(this.color),
					ShortTriple.getC(this.color), this.alpha);
		}
	}

	/**
	 * Invalidates only on a real change, avoiding needless redraws.
	 */
	private void setAlpha(short alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			this.invalidate();
		}
	}

	public static ScaledSprite cast(Object obj) {
		return (ScaledSprite) obj;
	}

	private void setColor(short[] values) {
		if (!ShortTriple.equalsTriple(values, this.color)) {
			ShortTriple.copyTriple(values, this.color);
			this.invalidate();
		}
	}

	@Override
	public final void onStateChange(int id, boolean apply, Sprite track) {
		switch (id) {
			// Id 6 is alpha and id 8 the colour. When apply is set the value is taken from the
			// track; otherwise it is written to it.
			case 6: {
				if (apply) {
					this.setAlpha((short) track.getInt());
					break;
				}
				track.setInt(this.alpha);
				break;
			}
			case 8: {
				if (apply) {
					this.setColor(track.getColor());
					break;
				}
				track.setColor(this.color);
				break;
			}
			default: {
				super.onStateChange(id, apply, track);
			}
		}
	}

	@Override
	public final void readState(SaveReader reader) {
		super.readState(reader);
		// Stored as an unsigned byte, so alpha is 0..255.
		this.alpha = (short) ByteUtils.unsignedByte(reader.readByteValue());
		this.mirrored = reader.readBoolean();
		ShortTriple.readFrom(reader, this.color);
	}

	@Override
	public final void render(Sprite2 graphics) {
		this.fillRect(graphics, this.x, this.y, this.width, this.height);
	}
}
