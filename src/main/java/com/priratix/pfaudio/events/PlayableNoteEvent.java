package com.priratix.pfaudio.events;

// a playing note paired with a frame
public class PlayableNoteEvent
{
    public final PlayingNote playingNote;
    /**
     * Not final and not set by the constructor, so it starts at 0.
     */
    public long frame;

    public PlayableNoteEvent(PlayingNote releasable)
    {
        this.playingNote = releasable;
    }
}
