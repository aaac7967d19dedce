package com.priratix.pfaudio.core;

// a pollable source with its input level
public class PollableClientSettings
{
    public final PFPeekable track;      // the polled source
    public final float inputLevel;      // gain or attenuation to apply to retrieved signal

    public PollableClientSettings(PFPeekable synth, float inputLevel)
    {
        this.track = synth;
        this.inputLevel = inputLevel;
    }

    /**
     * inputLevel is not applied here; the raw source output is returned.
     */
    public float[] peek()
    {
        return track.peek();
    }
}
