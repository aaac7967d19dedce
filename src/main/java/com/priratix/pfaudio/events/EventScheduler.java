package com.priratix.pfaudio.events;

import com.priratix.pfaudio.core.CoreMixer;

import java.util.concurrent.ConcurrentSkipListSet;

// holds the AudioEvents in frame order; has no awareness of any clients
public class EventScheduler
{
    // --------------------------------------------- utility data for providing sync support
    public long startSyncNanoTime;      // nano time of the last sync
    public long startSyncFrame;         // the frame of the last sync
    /**
     * For example, 10 ms of elapsed nanoseconds converts to 441 frames.
     */
    public final double FRAMES_PER_NANO = 44100.0 / 1e09;

    // concurrent so that scheduling does not block the mixing thread
    protected ConcurrentSkipListSet<AudioEvent> schedule;

    public EventScheduler()
    {
        schedule = new ConcurrentSkipListSet<>();
    }

    public void clearAll()
    {
        schedule.clear();
        // With an empty schedule this is Long.MAX_VALUE, which means nothing is pending.
        CoreMixer.nextEventFrame = peek();
    }

    // removes scheduled Advance and Play commands that refer to obj
    public void clearObject(Object obj)
    {
        // The skip-list iterator is weakly consistent, so removing entries while looping does not
        // throw.
        for(AudioEvent av : schedule)
        {
            if(av.audioCommand instanceof AdvanceCommand)
            {
                AdvanceCommand advanceCommand = (AdvanceCommand) (av.audioCommand);
                Advanceable advanceable = advanceCommand.advanceable;
                // Matched by identity, not by equals.
                if(advanceable == obj)
                    schedule.remove(av);
            }
            else if(av.audioCommand instanceof PlayCommand)
            {
                PlayCommand playCommand = (PlayCommand) (av.audioCommand);
                Playable playable = playCommand.playable;
                if(playable == obj)
                    schedule.remove(av);
                else
                {
                    if((playCommand.lazyNote != null) && (playCommand.lazyNote == obj))
                        schedule.remove(av);
                }
            }
        }
        // the mixer must see the new earliest event
        CoreMixer.nextEventFrame = peek();
    }

    // place one or more events (with frame counts relative to zero) after startFrame;
    // a startFrame of 0 means the current frame
    public void schedule(AudioEvent[] events, long startFrame)
    {
        // Because 0 means now, an absolute frame 0 can never be requested.
        if(startFrame == 0)
            startFrame = CoreMixer.currentFrame;
        int n = events.length;
        for(int i = 0; i < n; i++)
        {
            long nanotime = System.nanoTime();
            if(events[i] != null)   // null entries are skipped
                schedule.add(new AudioEvent(events[i].audioCommand, events[i].frame + startFrame));
            if((System.nanoTime() - nanotime) > 100000)
                System.out.println("EventScheduler.schedule, over 100 microsecs used to schedule AudioEvent");
        }
        // the mixer must see the new earliest event
        CoreMixer.nextEventFrame = peek();
    }

    // record the sync point: the current nano time and the given frame
    public void setSync(long explicitFrame)
    {
        startSyncNanoTime = System.nanoTime();
        startSyncFrame = explicitFrame;
    }

    // translate a System.nanoTime value into a frame relative to the last sync point, plus a fixed 1800-frame lead
    public void scheduleAtSyncTime(AudioCommand audioCommand, long nanoTime)
    {
        long elapsedTime = nanoTime - startSyncNanoTime;
        double elapsedFrames = (double)elapsedTime * FRAMES_PER_NANO;
        // The 1800-frame lead is about 41 ms at 44100 frames per second.
        schedule.add(new AudioEvent(audioCommand, (startSyncFrame + (long)elapsedFrames + 1800)));
        CoreMixer.nextEventFrame = peek();
    }

    public long peek()
    {
        // Long.MAX_VALUE stands for no pending event.
        if(schedule.isEmpty())
            return Long.MAX_VALUE;
        else
            return schedule.first().frame;
    }

    // called by CoreMixer
    public void execute(long currentFrame)
    {
        // remove the event and get the command
        AudioCommand ac = schedule.pollFirst().audioCommand;
        // Only call this when an event is due. On an empty schedule pollFirst returns null.
        ac.run(currentFrame);
    }

    // the schedule contents at the instant queried
    public AudioEvent[] getAllEvents()
    {
        AudioEvent[] ae = {};
        // Given an empty array, toArray allocates one of the right size.
        return schedule.toArray(ae);
    }

    // utility for troubleshooting
    public void dump()
    {
        for(AudioEvent ae : schedule)
            System.out.println(
                "EventScheduler.dump, " +
                "\n\tframe:" + ae.frame +
                "\n\tcommand:" + ae.audioCommand
            );
    }

}
