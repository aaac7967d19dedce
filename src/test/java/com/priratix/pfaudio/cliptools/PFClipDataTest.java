/*
 * Checks that a clip rendered from a synth note matches that synth's live output sample for
 * sample. It also checks that a clip player scales the clip as expected on playback, and that
 * loading clips from a file leaves no file descriptors open.
 */
package com.priratix.pfaudio.cliptools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.pfaudio.events.PlayCommand;
import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.synthesizers.DinkSynth2;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.net.URL;

import org.junit.jupiter.api.Test;

class PFClipDataTest
{
    /**
     * Each call builds an identically configured synth, so two instances produce the same samples.
     */
    private static DinkSynth2 dink()
    {
        DinkSynth2 dink = new DinkSynth2(1);
        dink.setCarrierFrequency(440f);
        dink.setModulatorFrequency(220f);
        dink.setModulatorIndex(0.05f);
        return dink;
    }

    @Test
    void synthNoteRenderedIntoAClipPlaysBackThroughAClipPlayer() throws Exception
    {
        // The clip renders the note that this PlayCommand starts, while the second synth plays the
        // same note live for comparison.
        PFClipData clip = new PFClipData("dink", new PlayCommand(dink(), 1f, 0.8f, 0f, null));
        DinkSynth2 same = dink();
        PlayingNote note = same.play(new float[] {1f}, 0.8f, 0f, null);
        float[][] samples = new float[clip.getClipLengthInFrames()][2];
        float loudest = 0;
        for(int i = 0; i < samples.length; i++)
        {
            clip.get(i, samples[i]);
            float[] expected = same.read();
            assertEquals(expected[0], samples[i][0]);
            assertEquals(expected[1], samples[i][1]);
            loudest = Math.max(loudest, Math.abs(samples[i][0]));
        }
        assertFalse(note.isPlaying(), "the clip holds the whole note");
        assertTrue(loudest > 0.01);

        PFClipPlayer player = new PFClipPlayer(clip, 1);
        player.play(1f, 1f, 0f);   // centred: half to each side
        // The player's first read yields clip frame 1, so read i is compared with frame i, and the
        // loop stops one short of the last frame.
        for(int i = 1; i < samples.length - 1; i++)
        {
            float[] played = player.read();
            assertEquals(samples[i][0] / 2, played[0]);
            assertEquals(samples[i][1] / 2, played[1]);
        }
        // This read returns the clip's last frame, so the next read lies past the end.
        player.read();
        assertEquals(0f, player.read()[0], "the clip has ended");
    }

    @Test
    void loadingClipsLeavesNoFileOpen() throws Exception
    {
        URL url = getClass().getResource("/com/priratix/peacefulbrook/res/audio/frog.wav");
        // The cast needs a JVM whose bean is the Unix type, since only that type gives the open
        // descriptor count.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long before = os.getOpenFileDescriptorCount();
        for(int i = 0; i < 20; i++)
            new PFClipData(url);
        // Twenty loads may add fewer than ten descriptors, which leaves room for files opened by
        // other code in the meantime.
        assertTrue(os.getOpenFileDescriptorCount() - before < 10);
    }
}
