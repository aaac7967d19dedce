package com.priratix.pfaudio.events;

// a source of notes
public interface Playable
{
    /**
     * PFClipPlayer uses only pitch[0], treating it as playback speed.
     */
    PlayingNote play(float[] pitch, float volume, float pan, NoteListener[] listeners);
}
