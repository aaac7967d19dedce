package com.priratix.peacefulbrook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.peacefulbrook.SoundHandler.Track;
import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.AdvanceCommand;
import com.priratix.pfaudio.events.AudioEvent;
import com.priratix.pfaudio.midi.PitchFunctions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

// each track as the window's sliders drive it, read from the mixer frame by frame; the test
// resources give the brook and campfire clips (30000 frames) and the frog clip (2205 frames) a level of 0.5
class SoundscapeTest
{
    /**
     * Frames per second; every duration below is a multiple of it.
     */
    private static final int SECOND = 44100;
    private static final float[] CRICKET_PITCHES = {0.97f, 1.02f, 1.0f, 0.95f};
    /**
     * Channel 0 over channel 1 for each frog, that is (1 - p) / p for a pan p: 0.225 / 0.775 ≈
     * 0.29 for p = 0.775.
     */
    private static final double[] FROG_RIGHT_TO_LEFT = {0.225 / 0.775, 0.275 / 0.725, 0.1 / 0.9, 0.325 / 0.675};

    private SoundHandler sh;

    @BeforeEach
    void setUp() throws Exception
    {
        CoreMixer.eventScheduler.clearAll();
        sh = new SoundHandler();
        // started as the window starts it; then the test, not the line, reads the mixer
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        sh.start();
        sh.jw.stop();
        // Waits for the new top-priority threads to end after jw.stop, so that only the mix calls
        // below advance the mixer.
        for(Thread thread : Thread.getAllStackTraces().keySet())
            if(!before.contains(thread) && thread.getPriority() == Thread.MAX_PRIORITY)
                thread.join();
    }

    // interleaved left, right
    private float[] mix(int frames)
    {
        float[] out = new float[frames * 2];
        float[] frame = new float[2];
        for(int i = 0; i < frames; i++)
        {
            // frame is reused, so it is cleared before every read.
            frame[0] = frame[1] = 0;
            sh.mixer.getFrame(frame);
            out[2 * i] = frame[0];
            out[2 * i + 1] = frame[1];
        }
        return out;
    }

    private static double rms(float[] out, int fromFrame)
    {
        double sum = 0;
        for(int i = fromFrame * 2; i < out.length; i++)
            sum += out[i] * out[i];
        // Needs more frames than fromFrame, or 0/0 gives NaN. One second minus 2048 frames
        // averages 2 × 42052 = 84104 samples.
        return Math.sqrt(sum / (out.length - fromFrame * 2));
    }

    // amplitude of one frequency in the given frames, both channels summed, Hann windowed
    private static double level(float[] out, int from, int frames, double hertz)
    {
        double re = 0, im = 0;
        for(int i = 0; i < frames; i++)
        {
            // The Hann weight is 0 at both ends and 1 in the middle, which keeps nearby
            // frequencies out. A sine of amplitude A on both channels measures about A / 2.
            double x = (out[2 * (from + i)] + out[2 * (from + i) + 1]) * (0.5 - 0.5 * Math.cos(2 * Math.PI * i / frames));
            re += x * Math.cos(2 * Math.PI * hertz * i / SECOND);
            im -= x * Math.sin(2 * Math.PI * hertz * i / SECOND);
        }
        return Math.hypot(re, im) / frames;
    }

    @ParameterizedTest
    @EnumSource(value = Track.class, names = {"BROOK", "CAMPFIRE"})
    void slicedClipFollowsItsLoudnessSlider(Track track)
    {
        sh.updateVolume(track, 0.5f);
        double half = rms(mix(SECOND), 2048);
        sh.updateVolume(track, 1.0f);
        // 88200 frames run past the 30000-frame clip, so the check covers the slices after its
        // end.
        float[] full = mix(2 * SECOND);     // past the clip's end: the slices go on
        assertTrue(half > 0.005);
        assertTrue(rms(full, 2048) > 2 * half);
        // the constant clip swells where the slices crossfade
        float least = Float.MAX_VALUE, most = 0;
        // Every other sample, so channel 0 only, from frame 2048 on.
        for(int i = 2 * 2048; i < full.length; i += 2)
        {
            least = Math.min(least, Math.abs(full[i]));
            most = Math.max(most, Math.abs(full[i]));
        }
        // A constant clip alone would give a flat magnitude; a peak over 1.3 times the lowest
        // value shows the crossfade swell.
        assertTrue(most > 1.3f * least);
        sh.updateVolume(track, 0f);
        assertEquals(0, rms(mix(SECOND), 2048), 1.0 / 32767);   // under one step of the line
    }

    // one croak: the frog that starts it (told by its pan), its length and its loudness
    private record Croak(int frog, int frames, float peak) {}

    private static List<Croak> croaks(float[] out)
    {
        List<Croak> croaks = new ArrayList<>();
        for(int i = 0; i < out.length; i += 2)
        {
            // A croak is a run of frames with non-zero channel 1, so the ratio below never divides
            // by zero.
            if(out[i + 1] == 0)
                continue;
            double rightToLeft = out[i] / out[i + 1];
            int frog = 0;
            // The frog whose ratio is nearest is taken as the one that started the croak.
            for(int f = 1; f < 4; f++)
                if(Math.abs(FROG_RIGHT_TO_LEFT[f] - rightToLeft) < Math.abs(FROG_RIGHT_TO_LEFT[frog] - rightToLeft))
                    frog = f;
            int start = i;
            float peak = 0;
            for(; i < out.length && out[i + 1] != 0; i += 2)
                peak = Math.max(peak, out[i + 1]);
            // i - start counts samples of both channels, so halving it gives frames.
            croaks.add(new Croak(frog, (i - start) / 2, peak));
        }
        return croaks;
    }

    @Test
    void frogsCroakMoreAndMoreOftenAsIntensityRises()
    {
        sh.updateVolume(Track.FROGS, 1.0f);
        sh.updateIntensity(Track.FROGS, 0.1f);
        List<Croak> low = croaks(mix(40 * SECOND));
        // as the slider dragged up: the waits set by one move apply from the next
        sh.updateIntensity(Track.FROGS, 0.9f);
        sh.updateIntensity(Track.FROGS, 1.0f);
        List<Croak> high = croaks(mix(10 * SECOND));

        assertTrue(low.size() >= 3);
        assertTrue(low.stream().allMatch(croak -> croak.frog() == 0), "one frog at low intensity");
        // pitch and volume jittered per croak
        assertTrue(low.stream().map(Croak::frames).distinct().count() > 1);
        assertTrue(low.stream().map(Croak::peak).distinct().count() > 1);
        assertEquals(Set.of(0, 1, 2, 3), high.stream().map(Croak::frog).collect(Collectors.toSet()));
        // Compared per second: 4 croaks in 40 s is 0.1 per second, so the 10 s at high intensity
        // must hold more than 5.
        assertTrue(high.size() / 10.0 > 5 * low.size() / 40.0, "shorter waits");
    }

    // how loud each cricket voice is, at its pitch or at the one a loop may move it to
    private static double[] cricketVoices(float[] out, int from, int frames)
    {
        double[] voices = new double[4];
        for(int v = 0; v < 4; v++)
            voices[v] = Math.max(level(out, from, frames, 4900 * CRICKET_PITCHES[v]),
                level(out, from, frames, 4975 * CRICKET_PITCHES[v]));
        return voices;
    }

    @Test
    void cricketVoicesFollowIntensityAndArePlayedAgain()
    {
        sh.updateVolume(Track.CRICKETS, 1.0f);
        sh.updateIntensity(Track.CRICKETS, 1.0f);
        for(double voice : cricketVoices(mix(2 * SECOND), 0, 2 * SECOND))
            assertTrue(voice > 8e-4, "four voices");

        sh.updateIntensity(Track.CRICKETS, 0.1f);
        float[] one = mix(12 * SECOND);
        // Seconds 1 to 3 are measured, leaving out the first second after the change.
        double[] voices = cricketVoices(one, SECOND, 2 * SECOND);
        assertTrue(voices[0] > 8e-4, "the first voice goes on");
        for(int v = 1; v < 4; v++)
            assertTrue(voices[v] < 4e-4, "voice " + v + " is released");
        // the field releases the voice and plays it again seconds later
        int longestSilence = 0, silence = 0;
        for(int i = 0; i < one.length; i += 2)
        {
            // A run is recorded only when sound returns, so a silence still running at the end
            // does not count. The voice must sound again within the 12 seconds.
            if(Math.abs(one[i]) < 1e-4 && Math.abs(one[i + 1]) < 1e-4)
                silence++;
            else
            {
                longestSilence = Math.max(longestSilence, silence);
                silence = 0;
            }
        }
        assertTrue(longestSilence > SECOND);
    }

    private int windChimeAdvances(int frames)
    {
        Set<AdvanceCommand> seen = new HashSet<>();
        // 20 seconds is 1722 blocks of 512 frames. Distinct commands are collected, so an event
        // still pending across blocks counts once.
        for(int block = 0; block < frames / 512; block++)
        {
            mix(512);
            for(AudioEvent event : CoreMixer.eventScheduler.getAllEvents())
                if(event.audioCommand instanceof AdvanceCommand
                        && ((AdvanceCommand) event.audioCommand).advanceable == sh.windChime)
                    seen.add((AdvanceCommand) event.audioCommand);
        }
        return seen.size();
    }

    // the five chime pitches sound in the last second of out, and the semitones between them do not
    private static void assertChimesAt(float[] out, int midiBase)
    {
        double softestChime = Double.MAX_VALUE, loudestOther = 0;
        for(int m = midiBase - 1; m <= midiBase + 11; m++)
        {
            // This is the last second of out: out.length / 2 frames minus SECOND.
            double level = level(out, out.length / 2 - SECOND, SECOND, PitchFunctions.getHertzFromMidi(m));
            // Offsets 0, 2, 5, 7 and 10 from midiBase are chimes; the other semitones, from one
            // below to eleven above, must stay quiet.
            if(Set.of(0, 2, 5, 7, 10).contains(m - midiBase))
                softestChime = Math.min(softestChime, level);
            else
                loudestOther = Math.max(loudestOther, level);
        }
        assertTrue(softestChime > 1e-3 && softestChime > 10 * loudestOther);
    }

    @Test
    void windchimeStrikesItsFivePitchesMoreOftenAsIntensityRises()
    {
        sh.updateVolume(Track.BELLS, 1.0f);
        sh.updateIntensity(Track.BELLS, 0.1f);
        int low = windChimeAdvances(20 * SECOND);
        sh.updateIntensity(Track.BELLS, 1.0f);
        int high = windChimeAdvances(20 * SECOND);
        assertTrue(high > 4 * low, low + " strikes, then " + high);
        assertChimesAt(mix(SECOND), 84);

        sh.updateVolume(Track.BELLS, 0f);
        assertEquals(0, rms(mix(8 * SECOND), 7 * SECOND), 1.0 / 32767);
    }

    @Test
    void transposeMovesTheChimes()
    {
        sh.updateVolume(Track.BELLS, 1.0f);
        sh.updateIntensity(Track.BELLS, 1.0f);
        mix(3 * SECOND);
        // The argument is an offset from 84, not from the current pitches: 1 gives 85, and -12
        // then gives 72, not 73.
        sh.setChimePitches(1);
        assertChimesAt(mix(SECOND), 85);
        sh.setChimePitches(-12);
        assertChimesAt(mix(SECOND), 72);
    }
}
