/*
 * Drives a music channel and an effects channel, with eighteen clips loaded from layer 9 and a
 * single track loaded from layer 3. The two loads exclude each other: loadClips releases the track
 * first, and reset drops the clips and releases layer 9. Mode 2 blocks music and the track, while
 * setMode marks trackChanged so that refreshTrack can reload the clips. Effects need soundOn, and
 * vibration needs vibrationOn.
 */
package unnamed;

public final class SoundController {
    /**
     * Channel 0 carries music and channel 1 carries effects.
     */
    public SoundController() {
        musicChannel = Brightness.getInstance().getChannel(0);
        sfxChannel = Brightness.getInstance().getChannel(1);
        reset();
        initTrack();
    }
    
    private void playSfxClip(SaveState state) {
        if (state != null) {
            sfxChannel.setSource(state);
            sfxChannel.play();
        }
    }
    
    public final void playClip(byte index, boolean once) {
        // Stops first so the loop flag and source change on an idle channel. once=false loops the
        // clip, and index must be below 18.
        if (currentMode == 2) return;
        musicChannel.stop();
        musicChannel.setLooping(!once);
        musicChannel.setSource(clips[index]);
        musicChannel.play();
    }
    
    private void releaseTrack() {
        clearSfxSource();
        currentTrack = null;
        TileManager.instance().releaseIfUnused((byte) 3);
    }
    
    public final void stopMusic() {
        musicChannel.stop();
    }
    
    private void clearSfxSource() {
        sfxChannel.setSource(null);
    }
    
    private void initTrack() {
        // Loads only when no track is held, so repeated calls keep the first one.
        if (currentTrack == null)
            currentTrack = SaveState.cast(TileManager.instance().getLayerLoaded((byte) 3, false).getValue(0));
    }
    
    public final void vibrate(int ms) {
        if (!vibrationOn) {
            return;
        }
        VibrationManager.getInstance().vibrate(ms);
    }
    
    /**
     * Plays only when soundOn is set or force is true. Indices 0 to 17 pick a clip, 19
     * picks the current track, and anything else plays nothing.
     */
    private void playSelected(byte index, boolean force) {
        if (soundOn || force) {
            if (index < 18) {
                playSfxClip(clips[index]);
            } else if (index == 19) {
                if (currentMode != 2) playSfxClip(currentTrack);
            }
        }
    }
    
    public final void playTrackFor(int level, boolean isBoss) {
        // Level 1 picks 3, or 7 for a boss; level 2 picks 4, or 8 for a boss; levels 3 and 4 pick
        // 5 and 6. Any other level keeps 20, which playSelected ignores.
        byte track = 20;
        switch (level) {
            case 1: {
                if (isBoss) {
                    track = 7;
                } else {
                    track = 3;
                }
                break;
            }
            case 2: {
                if (isBoss) {
                    track = 8;
                } else {
                    track = 4;
                }
                break;
            }
            case 3: {
                track = 5;
                break;
            }
            case 4: {
                track = 6;
                break;
            }
        }
        playClipNow(track);
    }
    
    public final void playClipNow(byte index) {
        playSelected(index, false);
    }
    
    public final void playMusicFor(boolean isBoss) {
        // Goes through the effects path, so it needs soundOn.
        if (isBoss) {
            playClipNow((byte) 11);
        } else {
            playClipNow((byte) 10);
        }
    }
    
    public static void releaseAll() {
        // Only cancels vibration; channels and clips are left as they are.
        VibrationManager.getInstance().cancel();
    }
    
    public final void stopSfx() {
        sfxChannel.stop();
    }
    
    public final void setMode(byte mode) {
        // Set only when the mode really changes to something other than 2: going from 2 to 0 sets
        // it, and going from 0 to 2 clears it.
        trackChanged = currentMode != mode && mode != 2;
        currentMode = mode;
    }
    
    private void reloadTracks() {
        reset();
        loadClips();
    }
    
    public final void reset() {
        // Sources are cleared before the clips are dropped, so no channel keeps a dropped clip.
        stopSfx();
        musicChannel.setSource(null);
        clearSfxSource();
        
        for (int i = 0; i < 18; i++) {
            clips[i] = null;
        }
        
        TileManager.instance().releaseIfUnused((byte) 9);
    }
    
    public final void loadClips() {
        // clips[0] acts as the loaded flag. reset nulls it, which lets refreshTrack reload through
        // here.
        if (clips[0] == null) {
            // Frees the track before loading, so loading the clips drops the track.
            releaseTrack();
            final SaveReader reader = TileManager.instance().getLayerLoaded((byte) 9, false);
            for (int i = 0; i < 18; i++) {
                clips[i] = SaveState.cast(reader.getValue(i));
            }
            trackChanged = false;
        }
    }
    
    public final void refreshTrack() {
        if (trackChanged) {
            reloadTracks();
        }
    }
    
    public final void queueClip(byte index) {
        // Plays the clip looping, subject to playClip's mode 2 check.
        playClip(index, false);
    }
    
    public boolean trackChanged;
    /**
     * Starts at 2, so music and the track stay silent until setMode picks another mode.
     */
    public byte currentMode = 2;
    public boolean vibrationOn;
    public boolean soundOn;
    public Channel sfxChannel;
    public SaveState currentTrack;
    public Channel musicChannel;
    public SaveState[] clips = new SaveState[18];
}
