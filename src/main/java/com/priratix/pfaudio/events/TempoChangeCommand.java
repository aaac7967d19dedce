package com.priratix.pfaudio.events;

// rescales the pending schedule to a new tempo
public class TempoChangeCommand implements AudioCommand
{
    final EventScheduler eventScheduler;    // audio engine's event scheduler
    final int oldBeatFrames;                // frames per beat before the change
    final int newBeatFrames;                // frames per beat after the change
    final float adjustFactor;               // multiply old by this to correct in terms of new

    public TempoChangeCommand(EventScheduler eventScheduler, int oldBeatFrames, int newBeatFrames)
    {
        this.eventScheduler = eventScheduler;
        this.oldBeatFrames = oldBeatFrames;
        this.newBeatFrames = newBeatFrames;
        // Float division: 600 old and 400 new frames per beat give 0.6667.
        adjustFactor = (float)newBeatFrames / oldBeatFrames;    // multiply old by this to correct in terms of new
    }

    @Override
    public void run(long explicitFrame)
    {
        // retrieve current event schedule -- the schedule will be returned in chronological order
        AudioEvent[] aes = eventScheduler.getAllEvents();
        // Cleared first so the rescheduled events are not added on top of the originals.
        eventScheduler.clearAll();
        double scaledFrame = 0.0;
        int n = aes.length;
        for(int i = 0; i < n; i++)
        {
            if(aes[i].frame < explicitFrame)    // events already past are dropped
                aes[i] = null;
            else
            {
                // scale the remaining distance to the event
                scaledFrame = (aes[i].frame - explicitFrame) * adjustFactor;
                aes[i] = new AudioEvent(aes[i].audioCommand, (int)scaledFrame);
            }
        }
        // puts everything back, the order should still be correct
        eventScheduler.schedule(aes, 0L);
    }
}
