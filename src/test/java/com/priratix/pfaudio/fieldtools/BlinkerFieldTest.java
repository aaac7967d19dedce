/*
 * Checks that a BlinkerField whose minimum and maximum waits are equal reschedules itself at fixed
 * distances from the frame at which its advance ran.
 */
package com.priratix.pfaudio.fieldtools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.pfaudio.cliptools.PFClipData;
import com.priratix.pfaudio.cliptools.PFClipPlayer;
import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.AdvanceCommand;
import com.priratix.pfaudio.events.AudioEvent;
import com.priratix.pfaudio.events.PlayCommand;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BlinkerFieldTest
{
    @Test
    void fixedAdvanceAndPlaygapRescheduleAtExactlyThatWait() throws Exception
    {
        CoreMixer mixer = new CoreMixer();
        mixer.updateTracks();
        CoreMixer.eventScheduler.clearAll();
        PFClipPlayer player = new PFClipPlayer(new PFClipData("clip", new float[2000]), 1);
        BlinkerField field = new BlinkerField();
        field.setPlayCommands(new PlayCommand[] {new PlayCommand(player, 1f, 1f, 0f, null)});
        // Equal bounds leave no random range, so each advance comes 100 frames after the last one
        // and each play comes 50 frames after its advance.
        field.setNextAdvanceMin(100);
        field.setNextAdvanceMax(100);
        field.setPlaygapMin(50);
        field.setPlaygapMax(50);
        field.setTrackRunning(0, true);
        field.start();
        float[] out = new float[2];
        for(int i = 0; i < 60; i++)     // the first advance runs at frame 51
            mixer.getFrame(out);
        AudioEvent[] events = CoreMixer.eventScheduler.getAllEvents();
        // The advance ran at frame 51, so the next advance falls at 51 + 100 = 151 and the play at
        // 51 + 50 = 101.
        assertTrue(Arrays.stream(events).anyMatch(e -> e.audioCommand instanceof AdvanceCommand && e.frame == 151));
        assertTrue(Arrays.stream(events).anyMatch(e -> e.audioCommand instanceof PlayCommand && e.frame == 101));
    }
}
