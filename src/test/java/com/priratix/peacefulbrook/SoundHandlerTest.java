package com.priratix.peacefulbrook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.pfaudio.core.CoreMixer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// drives SoundHandler as LaunchPeacefulBrook does; the line is the stand-in sound card, which records to a file
class SoundHandlerTest
{
    @TempDir
    Path dir;
    private Path played;

    @BeforeEach
    void setUp()
    {
        // The scheduler is static, so events left by an earlier test would otherwise play here.
        CoreMixer.eventScheduler.clearAll();
        played = dir.resolve("played.raw");
        // Set before any SoundHandler is built; each test records to its own file.
        System.setProperty("soundcard.file", played.toString());
    }

    // the loudest sample the line received from byte offset 'from' on
    private int peakFrom(long from) throws Exception
    {
        byte[] bytes = Files.readAllBytes(played);
        // from must be even, so each 16-bit little-endian sample is read from its own two bytes.
        ShortBuffer samples = ByteBuffer.wrap(bytes, (int) from, bytes.length - (int) from)
            .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        int peak = 0;
        while(samples.hasRemaining())
            peak = Math.max(peak, Math.abs(samples.get()));
        return peak;
    }

    // the crickets at full loudness, started with the master volume raised
    private SoundHandler startCrickets() throws Exception
    {
        SoundHandler sh = new SoundHandler();
        sh.updateVolume(SoundHandler.Track.CRICKETS, 1.0f);
        sh.start();
        sh.updateMasterVolume(1.0);
        // Gives the line time to write enough frames for a peak to show.
        Thread.sleep(800);
        return sh;
    }

    @Test
    void startMixesTheCricketsOutThroughTheLine() throws Exception
    {
        startCrickets().stop();
        assertTrue(peakFrom(0) > 1000, "the crickets reach the line");
    }

    @Test
    void masterVolumeZeroSilencesTheLine() throws Exception
    {
        SoundHandler sh = startCrickets();
        assertTrue(peakFrom(0) > 1000);
        sh.updateMasterVolume(0.0);
        // Lets frames mixed before the change reach the file, so everything after silentFrom was
        // mixed at volume 0.
        Thread.sleep(300);
        long silentFrom = Files.size(played);
        Thread.sleep(800);
        sh.stop();
        // Guards against passing only because nothing was written.
        assertTrue(Files.size(played) > silentFrom);
        assertEquals(0, peakFrom(silentFrom));
    }

    @Test
    void stopEndsTheMixingAndLeavesNoThreadThatKeepsTheProgramAlive() throws Exception
    {
        // Only threads started after this snapshot are checked. Daemon threads are skipped because
        // they cannot keep the JVM running.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        SoundHandler sh = new SoundHandler();
        // as a slider moved to the top: the waits set by one move apply from the next
        sh.updateIntensity(SoundHandler.Track.FROGS, 0.9f);
        sh.updateIntensity(SoundHandler.Track.FROGS, 1.0f);
        sh.start();
        Thread.sleep(3000); // the frogs have advanced by now
        sh.stop();
        for(Thread thread : Thread.getAllStackTraces().keySet())
        {
            if(!before.contains(thread) && !thread.isDaemon())
            {
                thread.join(2000);
                assertFalse(thread.isAlive(), thread + " still runs after stop");
            }
        }
        long size = Files.size(played);
        Thread.sleep(200);
        assertEquals(size, Files.size(played), "nothing is played after stop");
    }
}
