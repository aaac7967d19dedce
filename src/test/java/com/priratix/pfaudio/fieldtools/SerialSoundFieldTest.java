/*
 * Checks that a SerialSoundField that is stopped and then started again goes back to scheduling
 * its notes.
 */
package com.priratix.pfaudio.fieldtools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.pfaudio.cliptools.PFClipData;
import com.priratix.pfaudio.cliptools.PFClipPlayer;
import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.AudioEvent;
import com.priratix.pfaudio.events.PlayCommand;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SerialSoundFieldTest
{
    @Test
    void fieldStartedAgainAfterStopPlaysAgain() throws Exception
    {
        CoreMixer mixer = new CoreMixer();
        mixer.updateTracks();
        PFClipPlayer player = new PFClipPlayer(new PFClipData("clip", new float[2000]), 1);
        SerialSoundField field = new SerialSoundField(player, new float[] {1f}, new float[] {1f}, new float[] {0f});
        // A period of 10 to 20 frames means that the 30 mixed frames pass at least one advance.
        field.setMinPeriod(10);
        field.setMaxPeriod(20);
        field.start();
        field.stop();
        field.start();
        float[] out = new float[2];
        for(int i = 0; i < 30; i++)
            mixer.getFrame(out);
        // the advance schedules the next note from the field's own thread
        boolean played = false;
        // The loop checks up to 100 times at 20 ms intervals, two seconds in all, for a
        // PlayCommand to appear.
        for(int tries = 0; tries < 100 && !played; tries++)
        {
            Thread.sleep(20);
            played = Arrays.stream(CoreMixer.eventScheduler.getAllEvents())
                .anyMatch((AudioEvent event) -> event.audioCommand instanceof PlayCommand);
        }
        // The field is stopped before the assertion, so it stops whether or not the check passes.
        field.stop();
        assertTrue(played);
    }
}
