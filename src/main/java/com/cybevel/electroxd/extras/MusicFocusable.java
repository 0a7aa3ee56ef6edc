package com.cybevel.electroxd.extras;

/**
 * Gets focus changes from AudioFocusHelper; canDuck true allows quieter playback.
 */
public interface MusicFocusable {

    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();
    /** Signals that audio focus was lost. */
    public void onLostAudioFocus(boolean canDuck);

}
