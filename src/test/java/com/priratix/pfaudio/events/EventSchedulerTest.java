/*
 * Exercises the scheduler that CoreMixer holds statically. The tests cover the order of events at
 * one frame, removing one client's events, the next event frame the mixer waits for, lazy and
 * releasable play commands, tempo rescaling and sync-time scheduling. Most tests step a fresh
 * CoreMixer with getFrame, one frame per call, and check which commands have run.
 */
package com.priratix.pfaudio.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priratix.peacefulbrook.Frog;
import com.priratix.pfaudio.cliptools.ClipCursor;
import com.priratix.pfaudio.cliptools.PFClipData;
import com.priratix.pfaudio.cliptools.PFClipPlayer;
import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.fieldtools.SerialSoundField;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EventSchedulerTest
{
    /**
     * The scheduler is shared and static, so each test first clears it and sets the frame counter
     * back to zero.
     */
    private final EventScheduler scheduler = CoreMixer.eventScheduler;
    private PFClipPlayer player;

    @BeforeEach
    void setUp() throws Exception
    {
        scheduler.clearAll();
        CoreMixer.currentFrame = 0;
        // A silent 2000-frame clip serves as the Playable in these tests.
        player = new PFClipPlayer(new PFClipData("clip", new float[2000]), 1);
    }

    @Test
    void eventsAtOneFrameAllRunInSchedulingOrder()
    {
        CoreMixer mixer = new CoreMixer();
        mixer.updateTracks();
        List<String> ran = new ArrayList<>();
        // The events are scheduled out of frame order. AudioEvent sorts by frame and then by
        // creation order, so the two events at frame 5 run in the order they were made.
        scheduler.schedule(new AudioEvent[] {
            new AudioEvent(frame -> ran.add("first at 5"), 5),
            new AudioEvent(frame -> ran.add("second at 5"), 5),
            new AudioEvent(frame -> ran.add("at 2"), 2)}, 0);
        float[] out = new float[2];
        for(int i = 0; i < 10; i++)
            mixer.getFrame(out);
        assertEquals(List.of("at 2", "first at 5", "second at 5"), ran);
    }

    @Test
    void clearObjectRemovesOnlyThatClientsCommands()
    {
        // Starting the field puts one event of its own in the queue, which is why two events
        // remain after the frog is cleared.
        Frog frog = new Frog(player);
        SerialSoundField field = new SerialSoundField(player, new float[] {1f}, new float[] {1f}, new float[] {0f});
        PlayCommand plain = new PlayCommand(player, 1f, 1f, 0f, null);
        frog.start();
        field.start();
        scheduler.schedule(new AudioEvent[] {
            new AudioEvent(new PlayCommand(frog, null), 10),
            new AudioEvent(plain, 10)}, 0);

        // This removes the frog's lazy play command. The plain command also plays on player, but
        // it belongs to neither client, so both clears keep it.
        scheduler.clearObject(frog);
        assertEquals(2, scheduler.getAllEvents().length);
        scheduler.clearObject(field);
        AudioEvent[] left = scheduler.getAllEvents();
        assertEquals(1, left.length);
        assertSame(plain, left[0].audioCommand);
    }

    @Test
    void clearingTellsTheMixerOfTheNextEventLeft()
    {
        CoreMixer mixer = new CoreMixer();
        mixer.updateTracks();
        long[] ranAt = {0};
        // The play at frame 5 would be the next event; once it is cleared, the mixer must move on
        // to the event at 100.
        scheduler.schedule(new AudioEvent[] {
            new AudioEvent(new PlayCommand(player, 1f, 1f, 0f, null), 5),
            new AudioEvent(frame -> ranAt[0] = frame, 100)}, 0);
        scheduler.clearObject(player);
        float[] out = new float[2];
        for(int i = 0; i < 110; i++)
            mixer.getFrame(out);
        // A command receives one more than its event frame, so the event at 100 records 101.
        assertEquals(101, ranAt[0]);

        scheduler.schedule(new AudioEvent[] {new AudioEvent(frame -> ranAt[0] = frame, 5)}, 0);
        // clearAll drops the event at 5 before it can run, so ranAt still holds 101 after ten more
        // frames.
        scheduler.clearAll();
        for(int i = 0; i < 10; i++)
            mixer.getFrame(out);
        assertEquals(101, ranAt[0]);
    }

    @Test
    void lazyPlayCommandReadsItsNoteWhenRun()
    {
        Frog frog = new Frog(player);
        PlayCommand croak = new PlayCommand(frog, null);
        // These values are set after the command is made and still take effect, because run reads
        // them.
        frog.setVolume(0.8f);
        frog.setFrequency(2f);
        croak.run(0);
        PlayingNote note = croak.getReleasable();
        assertTrue(note.isPlaying());
        // a croak's volume and pitch are jittered by up to 1/8 and 1/32
        assertEquals(0.8, note.getMainEnvelopeValue(), 0.8 / 8 + 1e-6);
        assertEquals(2f, ((ClipCursor) note).incr, 2f / 32 + 1e-6);
    }

    @Test
    void playCommandHandsItsNoteToItsReleaseCommand()
    {
        // The release command starts without a note; the PlayCommand supplies one when it runs.
        ReleaseCommand release = new ReleaseCommand(null);
        PlayCommand play = new PlayCommand(player, 1f, 1f, 0f, release, null);
        play.run(0);
        assertSame(play.getReleasable(), release.getPlayingNote());
        assertTrue(release.getPlayingNote().isPlaying());
        // Running the release command stops the very note that the play command started.
        release.run(1);
        assertFalse(play.getReleasable().isPlaying());
    }

    @Test
    void tempoChangeRescalesThePendingScheduleAndDropsWhatIsPast()
    {
        AudioCommand past = frame -> {}, first = frame -> {}, second = frame -> {}, later = frame -> {};
        // The event at 500 already lies behind frame 1000, which is set next.
        scheduler.schedule(new AudioEvent[] {
            new AudioEvent(past, 500), new AudioEvent(first, 1200),
            new AudioEvent(second, 1200), new AudioEvent(later, 1800)}, 0);
        CoreMixer.currentFrame = 1000;
        // From frame 1000 on, the distance to each pending event is scaled by 50/100. So 1200
        // becomes 1000 + 200 × 0.5 = 1100 and 1800 becomes 1000 + 800 × 0.5 = 1400, while the
        // event at 500 is dropped.
        new TempoChangeCommand(scheduler, 100, 50).run(1000);

        AudioEvent[] events = scheduler.getAllEvents();
        assertEquals(List.of(first, second, later), List.of(events[0].audioCommand, events[1].audioCommand, events[2].audioCommand));
        assertEquals(List.of(1100L, 1100L, 1400L), List.of(events[0].frame, events[1].frame, events[2].frame));
        // The mixer's next event frame moves to the earliest rescaled event.
        assertEquals(1100, CoreMixer.nextEventFrame);
    }

    @Test
    void syncTimeRunsACommandAtTheFrameOfANanoTimeMoment()
    {
        CoreMixer mixer = new CoreMixer();
        mixer.updateTracks();
        long[] ranAt = {0};
        // This ties frame 5000 to startSyncNanoTime.
        scheduler.setSync(5000);
        // half a second after the sync point, with the 1800-frame lead
        scheduler.scheduleAtSyncTime(frame -> ranAt[0] = frame, scheduler.startSyncNanoTime + 500_000_000L);
        float[] out = new float[2];
        for(int i = 0; i < 30000; i++)
            mixer.getFrame(out);
        // Half a second at 44100 frames per second is 22050 frames, so the target is 5000 + 22050
        // + 1800 = 28850, which the 30000 mixed frames pass. One is subtracted because a command
        // receives one past its frame, and one frame either way is allowed.
        assertEquals(5000 + 22050 + 1800, ranAt[0] - 1, 1);
    }
}
