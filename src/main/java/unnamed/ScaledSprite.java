package unnamed;

/**
 * Widget drawing one quad from three vertices with an alpha value.
 */
public final class ScaledSprite extends Widget {
	public short alpha;
	public boolean mirrored;
	public short[] vertices;

	public ScaledSprite() {
		super();
		this.alpha = (short) 255;
		this.vertices = ShortTriple.create();
	}


	private void drawQuad(Renderer graphics, short x, short y, short width, short height) {
		// Alpha stays in 0..255, so bit 256 is free to carry the mirror state: alpha 200 mirrored
		// is passed as 456.
		if (this.mirrored) {
			graphics.drawColorRect(x, y, width, height, true,
					ShortTriple.getA(this.vertices), ShortTriple.getB(this.vertices),
					ShortTriple.getC(this.vertices), (short) (this.alpha | 256));
		} else {
			graphics.drawColorRect(x, y, width, height, true,
					ShortTriple.getA(this.vertices), ShortTriple.getB(this.vertices),
					ShortTriple.getC(this.vertices), this.alpha);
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

	public static ScaledSprite cast4(Object obj) {
		return (ScaledSprite) obj;
	}

	private void setVertices(short[] values) {
		if (!ShortTriple.equalsTriple(values, this.vertices)) {
			ShortTriple.copyTriple(values, this.vertices);
			this.invalidate();
		}
	}

	@Override
	public final void onStateChange(int id, boolean isRead, Sprite sprite) {
		switch (id) {
			// Id 6 is alpha and id 8 the vertices. When isRead is set the value is taken from the
			// sprite; otherwise it is written to it.
			case 6: {
				if (isRead) {
					this.setAlpha((short) sprite.getIndex());
					break;
				}
				sprite.setX(this.alpha);
				break;
			}
			case 8: {
				if (isRead) {
					this.setVertices(sprite.getTiles());
					break;
				}
				sprite.setColor(this.vertices);
				break;
			}
			default: {
				super.onStateChange(id, isRead, sprite);
			}
		}
	}

	@Override
	public final void readState(SaveReader reader) {
		super.readState(reader);
		// Stored as an unsigned byte, so alpha is 0..255.
		this.alpha = (short) ByteUtils.unsignedByte(reader.readByteValue());
		this.mirrored = reader.readBoolean();
		ShortTriple.readFrom(reader, this.vertices);
	}

	@Override
	public final void render(Renderer graphics) {
		this.drawQuad(graphics, this.x, this.y, this.width, this.height);
	}
}
