package com.priratix.pfaudio.events;

// a note that has been started by a Playable
public interface PlayingNote
{
    void updateVolume(float volume);

    void updatePan(float pan);

    // moves the note into its release
    void release();

    // ends the note at once
    void stop();

    /**
     * NullCursor in PFClipPlayer returns false for a note that never started.
     */
    boolean isPlaying();

    double getMainEnvelopeValue();
}
