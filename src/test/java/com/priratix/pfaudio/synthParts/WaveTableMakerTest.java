/*
 * Tests a generated square wave table by measuring how strongly it contains its first and third
 * sine harmonics.
 */
package com.priratix.pfaudio.synthParts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class WaveTableMakerTest
{
    @Test
    void generatedSquareWeightsEachOddHarmonicByItsInverse()
    {
        float[] table = WaveTableMaker.makeGeneratedSquareWT(4);
        double first = 0, third = 0;
        for(int i = 0; i < 1024; i++)
        {
            first += table[i] * Math.sin(2 * Math.PI * i / 1024);
            third += table[i] * Math.sin(2 * Math.PI * 3 * i / 1024);
        }
        // Square harmonics fall as 1/n, so amplitudes 1 and 1/3 give a ratio of 3.
        assertEquals(3.0, first / third, 1e-3);
    }
}
