/*
 * Holds the player's preferences and mirrors the sound, vibration and music choices into the
 * game's SoundController. Each setter updates its field and the controller together. readFrom
 * restores all five fields from a stream and then pushes the audio ones to the controller, and
 * apply does the same push for the current fields.
 */
package unnamed;

public final class Settings extends StateCodec {

	public final void setSoundOn(boolean on) {
		this.soundOn = on;
		// The controller changes at once, with no separate apply call needed.
		this.game().getSound().soundOn = on;
	}

	public final void setVibrationOn(boolean on) {
		this.vibrationOn = on;
		this.game().getSound().vibrationOn = on;
	}
	
	public final void setMusicTrack(byte track) {
		this.game().getSound().setMode(track);
		this.musicTrack = track;
	}
	
	public final boolean isMusicOn() {
		// Track 2 is the "off" choice of the music row.
		return this.musicTrack != 2;
	}
	
	private void applySettings() {
		SoundController sound = this.game().getSound();
		sound.soundOn = this.soundOn;
		sound.vibrationOn = this.vibrationOn;
		sound.setMode(this.musicTrack);
	}
	
	/**
	 * Called by the constructor, so a new Settings has sound, vibration and ghost on, score 255
	 * and track 0.
	 */
	private void resetDefaults() {
		this.soundOn = true;
		this.vibrationOn = true;
		this.ghostOn = true;
		this.score = 255;
		this.musicTrack = 0;
	}
	
	private static App game() {
		return App.getInstance();
	}

	/**
	 * This method writes and readFrom reads. Both must keep the order soundOn, score, musicTrack,
	 * vibrationOn, ghostOn.
	 */
	@Override
	public final void writeTo(BufferStream stream) {
		stream.writeBool(this.soundOn);
		stream.writeShort(this.score);
		stream.writeByte(this.musicTrack);
		stream.writeBool(this.vibrationOn);
		stream.writeBool(this.ghostOn);
	}

	@Override
	public final void readFrom(BufferStream stream) {
		this.soundOn = stream.readBool();
		this.score = stream.readShort();
		this.musicTrack = stream.readByte();
		this.vibrationOn = stream.readBool();
		this.ghostOn = stream.readBool();
		// Without this the controller would keep its old values after a load.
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
