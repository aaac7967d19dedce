package com.priratix.pfaudio.core;

import com.priratix.pfaudio.events.EventScheduler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sums running tracks into one stereo frame per call and runs scheduled events on the frame
 * counter.
 */
public class CoreMixer
{
    public static volatile long currentFrame;            // counter of total frames since mixer has started
    public static volatile long nextEventFrame;          // next audio event to be run

    // there is only one such EventScheduler!
    public static final EventScheduler eventScheduler = new EventScheduler();

    private PFMixerTrack[] trackCache;                  // enables dynamic Tracks
    private PFMixerTrack[] mixerTracks;                 // tracks read by the mixing loop
    private CopyOnWriteArrayList<PFMixerTrack> trackManager;    // enables dynamic Tracks
    private volatile boolean trackCacheUpdated;         // flag to sync when mixerTracks has changed
    private int trackLength;                            // length of mixerTracks

    public int getTrackLength()
    {
        return trackLength;
    }

    private float[] audioData;                      // working placeholder for input data from Tracks
    private volatile boolean playing;               // running

    public CoreMixer()
    {
        audioData = new float[2];
        // clear the counter
        currentFrame = 0;
        // MAX_VALUE keeps the event loop idle until an event frame is known.
        nextEventFrame = Long.MAX_VALUE;

        trackManager = new CopyOnWriteArrayList<>();

    }

    public void addTrack(PFMixerTrack track)
    {
        if(trackManager.contains(track))
        {
            throw new IllegalArgumentException("Track is already present:" + track);
        }
        trackManager.add(track);
    }

    public void removeTrack(PFMixerTrack track)
            throws IllegalThreadStateException
    {
        // Neither add nor remove reaches the mixing loop until updateTracks runs.
        trackManager.remove(track);
    }


    public void updateTracks()
    {
        int size = trackManager.size();
        // copy tracks before assigning to mixer array
        PFMixerTrack[] workCopyTracks = new PFMixerTrack[size];
        for(int i = 0; i < size; i++)
        {
            workCopyTracks[i] = trackManager.get(i);
        }
        // Assign before setting the volatile flag, so the mixing thread seeing the flag also sees
        // this array.
        trackCache = workCopyTracks;
        trackCacheUpdated = true;
        System.out.println("CoreMixer.updateTracks, new size:" + size);
    }

    // used by the wrapper, called just before starting mixing thread
    public void prepareToGo()
            throws IllegalStateException
    {
        if(playing)
            throw new IllegalStateException("PFCoreMixer already running!");

        nextEventFrame = eventScheduler.peek();
        updateTracks();

        playing = true;
    }

    // used by the wrapper when the mixing thread is to terminate
    public void setToStop() throws IllegalStateException
    {
        if(!playing)
            throw new IllegalStateException("PFCoreMixer already stopped!");
        playing = false;
        // nextEventFrame and the frame count are left as they are
    }

    // the wrapper calls this method to retrieve a single frame
    public void getFrame(float[] normalizedOut)
    {
        if(trackCacheUpdated)   // set by updateTracks
        {
            // Cleared before taking the array, so an update arriving meanwhile is picked up next
            // frame.
            trackCacheUpdated = false;
            mixerTracks = trackCache;
            trackLength = mixerTracks.length;
        }

        // first tick the frame count to reflect the frame we are now requesting
        currentFrame++;

        // run every event scheduled before the current frame; nextEventFrame is MAX when nothing is scheduled
        while(nextEventFrame < currentFrame)
        {
            // An event at frame 5 runs on the call that raises currentFrame to 6; the first call
            // makes it 1.
            eventScheduler.execute(currentFrame);
            nextEventFrame = eventScheduler.peek(); // look ahead to the next
        }

        // Results are added into normalizedOut, so the caller must zero it before each call.
        for(int i = 0; i < trackLength; i++)
        {
            if(mixerTracks[i].isRunning())
            {
                try
                {
                    audioData = mixerTracks[i].read();
                    normalizedOut[0] += audioData[0];
                    normalizedOut[1] += audioData[1];
                }
                catch(Exception e)
                {
                    // A failing track is logged and skipped; the other tracks still mix into this
                    // frame.
                    e.printStackTrace();
                }
            }
        }
    }
}
