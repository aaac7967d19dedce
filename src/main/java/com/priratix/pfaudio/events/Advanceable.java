package com.priratix.pfaudio.events;

// a client that moves itself on when its AdvanceCommand runs
public interface Advanceable
{
    /**
     * The event is removed before this runs. An implementation that wants further calls must
     * schedule a new AdvanceCommand itself.
     */
    void advance(long currentFrame);
}
