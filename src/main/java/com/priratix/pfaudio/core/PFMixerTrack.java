package com.priratix.pfaudio.core;

import java.io.IOException;

// a source that CoreMixer reads once per frame while it is running
public interface PFMixerTrack
{
    boolean isRunning();

    void setRunning(boolean running);

    // one stereo frame
    float[] read() throws IOException;
}
