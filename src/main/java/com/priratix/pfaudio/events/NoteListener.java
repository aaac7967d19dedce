package com.priratix.pfaudio.events;

// told when a note starts, is released and ends
public interface NoteListener
{
    /**
     * PFClipPlayer calls this from play, on whichever thread ran play.
     */
    void noteStart(PlayableNoteEvent event);

    void noteRelease(PlayableNoteEvent event);

    void noteEnd(PlayableNoteEvent event);
}
