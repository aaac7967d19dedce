package com.priratix.pfaudio.events;

// note parameters read when the note is played rather than when it is scheduled
public interface LazyNote
{
    public Playable getPlayable();
    /**
     * An array rather than a single value; its length is not fixed here.
     */
    public float[] getFrequency();
    public float getVolume();
    public float getPan();
}
