/*
 * Checks that turning stage timings at 44100 frames per second into per-frame deltas, and back
 * again with inverse, returns the timings within 1e-5.
 */
package com.priratix.pfaudio.synthParts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class EnvelopeRatesMakerTest
{
    @Test
    void inverseGivesBackTheTimingOfEachStage()
    {
        float[] levels = {1f, 0.4f, 0f};
        float[] timings = {0.5f, 2f, 1f};
        float[] deltas = EnvelopeRatesMaker.makeDeltasArray(0f, levels, 44100, timings);
        assertArrayEquals(timings, EnvelopeRatesMaker.inverse(0f, levels, 44100, deltas), 1e-5f);
    }
}
