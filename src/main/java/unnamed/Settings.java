package unnamed;

public final class Settings extends StateCodec {

	public final void setSoundOn(boolean p1) {
		this.soundOn = p1;
		this.settings().getSound().soundOn = p1;
	}

	public final void setMusicOn(boolean p1) {
		this.musicOn = p1;
		this.settings().getSound().vibrationOn = p1;
	}
	
	public final void setLevel(byte p1) {
		this.settings().getSound().setMode(p1);
		this.rotation = p1;
	}
	
	public final boolean isActive() {
		// Rotation 2 is the only value reported as inactive.
		return this.rotation != 2;
	}
	
	private void applySettings() {
		SoundController soundcontroller = this.settings().getSound();
		soundcontroller.soundOn = this.soundOn;
		soundcontroller.vibrationOn = this.musicOn;
		soundcontroller.setMode(this.rotation);
	}
	
	private void resetDefaults() {
		this.soundOn = true;
		this.musicOn = true;
		this.vibrateOn = true;
		// The score stays 255 until a saved state is read.
		this.score = 255;
		this.rotation = 0;
	}
	
	private static App settings() {
		return App.getInstance();
	}

	/**
	 * This method writes and readFrom reads. Both must keep the order soundOn, score, rotation,
	 * musicOn, vibrateOn.
	 */
	@Override
	public final void writeTo(BufferStream p1) {
		p1.writeBool(this.soundOn);
		p1.writeShort(this.score);
		p1.writeByte(this.rotation);
		p1.writeBool(this.musicOn);
		p1.writeBool(this.vibrateOn);
	}

	@Override
	public final void readFrom(BufferStream p1) {
		this.soundOn = p1.readBool();
		this.score = p1.readShort();
		this.rotation = p1.readByte();
		this.musicOn = p1.readBool();
		this.vibrateOn = p1.readBool();
		// Pushes the loaded values to the sound controller at once.
		this.applySettings();
	}
	
	public final void apply() {
		this.applySettings();
	}

	public Settings() {
		this.resetDefaults();
	}

	public boolean soundOn;
	public boolean musicOn;
	public boolean vibrateOn;
	public short score;
	public byte rotation;
}
