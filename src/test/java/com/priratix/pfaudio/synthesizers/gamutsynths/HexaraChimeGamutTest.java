/*
 * Strikes a one-pitch HexaraChime_Gamut at 1000 Hz and compares 4096 volume-normalised frames to
 * show that the master mod index and the note volume each change the timbre, and checks that a
 * pitch outside the gamut yields a note that is not playing and silent output.
 */
package com.priratix.pfaudio.synthesizers.gamutsynths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HexaraChimeGamutTest
{
    // a struck note's left channel, divided by the note's volume
    private static float[] strike(float masterModIndex, float volume) throws Exception
    {
        float[] pitches = {1000f};
        HexaraChime_Gamut chimes = new HexaraChime_Gamut(pitches);
        chimes.setMasterModIndex(masterModIndex);
        chimes.play(pitches, volume, 0f, null);
        float[] out = new float[4096];
        for(int i = 0; i < out.length; i++)
            out[i] = chimes.read()[0] / volume;
        return out;
    }

    private static double largestDifference(float[] a, float[] b)
    {
        double most = 0;
        for(int i = 0; i < a.length; i++)
            most = Math.max(most, Math.abs(a[i] - b[i]));
        return most;
    }

    @Test
    void modDepthFollowsMasterModIndexAndNoteVolume() throws Exception
    {
        float[] struck = strike(0f, 0.5f);
        assertTrue(largestDifference(struck, strike(1f, 0.5f)) > 1e-3, "master mod index changes the timbre");
        assertTrue(largestDifference(struck, strike(0f, 1f)) > 1e-3, "note volume changes the timbre");
    }

    @Test
    void pitchOutsideTheGamutPlaysNoNote() throws Exception
    {
        HexaraChime_Gamut chimes = new HexaraChime_Gamut(new float[] {1000f});
        // 500 Hz is not in the gamut built from 1000 Hz alone.
        assertFalse(chimes.play(new float[] {500f}, 1f, 0f, null).isPlaying());
        assertEquals(0f, chimes.read()[0]);
    }
}
