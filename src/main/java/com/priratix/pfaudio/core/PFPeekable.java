package com.priratix.pfaudio.core;

// a source whose output can be read
public interface PFPeekable
{
    // called by a client
    float[] peek();

}
