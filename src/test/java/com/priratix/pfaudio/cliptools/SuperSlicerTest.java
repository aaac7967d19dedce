/*
 * Checks the limits SuperSlicer puts on its slice size, and checks that calling play() with no
 * arguments keeps the volume set by play(float).
 */
package com.priratix.pfaudio.cliptools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SuperSlicerTest
{
    // a clip whose every sample is 0.5
    private static PFClipData constantClip(int frames)
    {
        float[] data = new float[frames * 2];
        Arrays.fill(data, 0.5f);
        return new PFClipData("constant", data);
    }

    @Test
    void aSliceMustFitInTheClip() throws Exception
    {
        assertThrows(IllegalArgumentException.class, () -> new SuperSlicer(constantClip(10000)));
        SuperSlicer slicer = new SuperSlicer(constantClip(3000), 1000, 16);
        // A slice size of 3001 is one frame more than the 3000-frame clip holds.
        assertThrows(IllegalArgumentException.class, () -> slicer.setSliceSize(3001));
    }

    @Test
    void slicesStayInTheClipAfterTheSliceSizeGrows() throws Exception
    {
        SuperSlicer slicer = new SuperSlicer(constantClip(3000), 1000, 16);
        // After the size grows to 2900 of the clip's 3000 frames, the 100000 reads below pass
        // through the clip about 33 times.
        slicer.setSliceSize(2900);
        slicer.play(1f);
        // a slice past the clip's end would end the program
        for(int i = 0; i < 100000; i++)
            slicer.read();
    }

    @Test
    void playWithoutArgumentsKeepsTheVolume() throws Exception
    {
        SuperSlicer slicer = new SuperSlicer(constantClip(3000), 1000, 16);
        slicer.play(1f);
        // Two bare calls in a row must still keep the volume of 1 from the first call.
        slicer.play();
        slicer.play();
        float[] frame = slicer.read();
        // the full volume of 0.8, centred
        assertEquals(0.5f * 0.8f * 0.5f, frame[0], 1e-6);
        assertEquals(0.5f * 0.8f * 0.5f, frame[1], 1e-6);
    }
}
