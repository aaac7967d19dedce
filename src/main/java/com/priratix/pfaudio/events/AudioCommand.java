package com.priratix.pfaudio.events;

// what an AudioEvent does when the mixer reaches its frame
public interface AudioCommand
{
    /**
     * Called after the event has been removed, so it may schedule new events safely.
     */
    void run(long currentFrame);
}
