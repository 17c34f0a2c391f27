package unnamed;

public final class Settings extends StateCodec {

	public final void setSoundOn(boolean p1) {
		this.soundOn = p1;
		this.settings().getLoader().muted = p1;
	}

	public final void setVibrationOn(boolean p1) {
		this.vibrationOn = p1;
		this.settings().getLoader().fxEnabled = p1;
	}
	
	public final void setMusicTrack(byte p1) {
		this.settings().getLoader().setMode(p1);
		this.musicTrack = p1;
	}
	
	public final boolean isMusicOn() {
		// Track 2 is the "off" choice of the music row.
		return this.musicTrack != 2;
	}
	
	private void applySettings() {
		SoundController soundcontroller = this.settings().getLoader();
		soundcontroller.muted = this.soundOn;
		soundcontroller.fxEnabled = this.vibrationOn;
		soundcontroller.setMode(this.musicTrack);
	}
	
	private void resetDefaults() {
		this.soundOn = true;
		this.vibrationOn = true;
		this.ghostOn = true;
		// The score stays 255 until a saved state is read.
		this.score = 255;
		this.musicTrack = 0;
	}
	
	private static GameScreen3 settings() {
		return GameScreen3.getInstance2();
	}

	/**
	 * This method writes and encode reads. Both must keep the order soundOn, score, musicTrack,
	 * vibrationOn, ghostOn.
	 */
	@Override
	public final void decode(BufferStream p1) {
		p1.writeBool(this.soundOn);
		p1.writeShort(this.score);
		p1.writeByte(this.musicTrack);
		p1.writeBool(this.vibrationOn);
		p1.writeBool(this.ghostOn);
	}

	@Override
	public final void encode(BufferStream p1) {
		this.soundOn = p1.readBool();
		this.score = p1.readShort();
		this.musicTrack = p1.readByte();
		this.vibrationOn = p1.readBool();
		this.ghostOn = p1.readBool();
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
	public boolean vibrationOn;
	public boolean ghostOn;
	public short score;
	public byte musicTrack;
}
