/*
 * Plays DinkSynth2 notes, reading the left channel frame by frame until each stops, and checks
 * pitch from upward zero crossings, sideband strength from a Hann-windowed single-frequency
 * transform, and tremolo or vibrato from how 10 ms peaks and crossing gaps vary. Settings changed
 * between plays in a test carry into every later note of that test.
 */
package com.priratix.pfaudio.synthesizers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.synthesizers.DinkSynth2.LFOTarget;
import com.priratix.pfaudio.synthesizers.DinkSynth2.ModulatorPitchMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DinkSynth2Test
{
    /**
     * JUnit 5 makes a new test instance per test method by default, so each test starts from a
     * fresh synth.
     */
    private final DinkSynth2 dink = new DinkSynth2(1);

    // the left channel for as long as the note plays
    private float[] play(float pitch) throws IOException
    {
        PlayingNote note = dink.play(pitch);
        // 44100 frames is one second at the 44.1 kHz rate every helper assumes; a note must stop
        // within it or the write past the end throws.
        float[] out = new float[44100];
        int n = 0;
        while(note.isPlaying())
            out[n++] = dink.read()[0];
        return Arrays.copyOf(out, n);
    }

    private static List<Integer> upwardCrossings(float[] out, int from, int to)
    {
        List<Integer> crossings = new ArrayList<>();
        for(int i = from + 1; i < to; i++)
            if(out[i - 1] < 0 && out[i] >= 0)
                crossings.add(i);
        return crossings;
    }

    private static double hertz(float[] out, int from, int to)
    {
        List<Integer> c = upwardCrossings(out, from, to);
        // Periods between the first and last crossing over their span in seconds: crossings at 0,
        // 100 and 200 give 2 × 44100 / 200 = 441 Hz. At least two crossings are needed.
        return (c.size() - 1) * 44100.0 / (c.get(c.size() - 1) - c.get(0));
    }

    // Hann windowed amplitude of one frequency
    private static double level(float[] out, double hertz)
    {
        double re = 0, im = 0;
        for(int i = 0; i < out.length; i++)
        {
            // The Hann weight tapers both ends to zero, keeping a strong carrier from leaking into
            // the frequencies being compared.
            double x = out[i] * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / out.length));
            re += x * Math.cos(2 * Math.PI * hertz * i / 44100);
            im -= x * Math.sin(2 * Math.PI * hertz * i / 44100);
        }
        return Math.hypot(re, im) / out.length;
    }

    @Test
    void playsTheCarrierTimesThePitchUntilItsEnvelopeEnds() throws IOException
    {
        dink.setCarrierFrequency(440f);
        float[] note = play(1.5f);
        // A pitch of 1.5 scales the 440 Hz carrier to 660 Hz.
        assertEquals(660, hertz(note, 0, note.length), 3);
        // 4410 frames is 0.1 s and 0.25 × 44100 is 11025, bracketing the 0.2 s envelope.
        assertTrue(note.length > 4410 && note.length < 0.25 * 44100, "the envelope lasts 0.2 s");
        assertEquals(0f, dink.read()[0]);
    }

    @Test
    void modulatorIsAbsoluteOrRelativeToThePlayedCarrier() throws IOException
    {
        dink.setCarrierFrequency(1000f);
        dink.setModulatorFrequency(300f);
        float[] unmodulated = play(2f);
        dink.setModulatorIndex(0.05f);
        float[] absolute = play(2f);
        dink.setModulatorPitchMode(ModulatorPitchMode.RELATIVE);
        dink.setModulatorFrequency(0.5f);
        float[] relative = play(2f);

        // Pitch 2 puts the carrier at 2000 Hz; an absolute 300 Hz modulator adds sidebands at 2300
        // Hz, while a relative 0.5 one runs at 0.5 × 2000 = 1000 Hz, so its sidebands fall at 3000
        // Hz.
        double carrier = level(unmodulated, 2000);
        assertTrue(level(unmodulated, 2300) < carrier / 100, "no index, no sidebands");
        assertTrue(level(absolute, 2300) > carrier / 10, "300 Hz whatever the pitch");
        assertTrue(level(absolute, 3000) < carrier / 100);
        assertTrue(level(relative, 3000) > carrier / 10, "half the played carrier");
        assertTrue(level(relative, 2300) < carrier / 100);
    }

    @Test
    void lfoIsTremoloOrVibrato() throws IOException
    {
        dink.setCarrierFrequency(1000f);
        dink.setLFOFrequency(30f);
        dink.setLFOAmplitude(0.5f);
        dink.setLFOTarget(LFOTarget.TREMOLO);
        float[] tremolo = play(1f);
        dink.setLFOTarget(LFOTarget.VIBRATO);
        float[] vibrato = play(1f);

        assertTrue(loudnessSwing(tremolo) > 4 && loudnessSwing(vibrato) < 1.2);
        // At 1000 Hz a period is about 44 frames, so tremolo may vary it only by rounding, while
        // vibrato must stretch it by more than 8.
        assertTrue(periodSwing(tremolo) <= 2 && periodSwing(vibrato) > 8);
    }

    // loudest over softest of the 10 ms peaks, past the synth's volume fade-in
    private static double loudnessSwing(float[] out)
    {
        double loudest = 0, softest = Double.MAX_VALUE;
        for(int from = 1024; from + 441 <= out.length; from += 441)
        {
            double peak = 0;
            for(int i = from; i < from + 441; i++)
                peak = Math.max(peak, Math.abs(out[i]));
            loudest = Math.max(loudest, peak);
            softest = Math.min(softest, peak);
        }
        return loudest / softest;
    }

    // longest less shortest period before the note's last 10 ms, in frames
    private static int periodSwing(float[] out)
    {
        List<Integer> c = upwardCrossings(out, 0, out.length - 441);
        int longest = 0, shortest = Integer.MAX_VALUE;
        for(int i = 1; i < c.size(); i++)
        {
            longest = Math.max(longest, c.get(i) - c.get(i - 1));
            shortest = Math.min(shortest, c.get(i) - c.get(i - 1));
        }
        return longest - shortest;
    }

    @Test
    void carrierSweepRaisesThePitchAsTheNotePlays() throws IOException
    {
        dink.setCarrierFrequency(1000f);
        dink.setCarrierFreqSweepFactor(0.1f);
        float[] note = play(1f);
        int half = note.length / 2;
        // The second half must run at least 2% faster than the first.
        assertTrue(hertz(note, half, note.length) > 1.02 * hertz(note, 0, half));
    }
}
