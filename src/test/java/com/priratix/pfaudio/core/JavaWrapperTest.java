package com.priratix.pfaudio.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.priratix.peacefulbrook.JavaVolWrapper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

// the line is the stand-in sound card, whose write blocks at the pace of real time
class JavaWrapperTest
{
    @Test
    void startedAgainRightAfterStopOnlyTheNewLoopMixes() throws Exception
    {
        CoreMixer mixer = new CoreMixer();
        Set<Thread> readers = ConcurrentHashMap.newKeySet();
        mixer.addTrack(new PFMixerTrack()
        {
            public boolean isRunning() { return true; }
            public void setRunning(boolean running) {}
            public float[] read() { readers.add(Thread.currentThread()); return new float[2]; }
        });
        // Both wrappers must get through the same stop-and-restart sequence.
        for(JavaWrapper jw : new JavaWrapper[] {new JavaWrapper(mixer), new JavaVolWrapper(mixer)})
        {
            jw.start(null);
            Thread.sleep(200);
            jw.stop();      // the loop is blocked in the line's write
            jw.start(null);
            Thread.sleep(200);
            // Only threads reading after the restart count; a second one would mean the first loop
            // came back and mixed.
            readers.clear();
            Thread.sleep(300);
            jw.stop();
            assertEquals(1, readers.size());
        }
    }
}
