package com.priratix.peacefulbrook;

import com.priratix.pfaudio.cliptools.PFClipPlayer;
import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.AdvanceCommand;
import com.priratix.pfaudio.events.Advanceable;
import com.priratix.pfaudio.events.AudioEvent;
import com.priratix.pfaudio.events.LazyNote;
import com.priratix.pfaudio.events.PlayCommand;
import com.priratix.pfaudio.events.Playable;
import com.priratix.pfaudio.fieldtools.EventSchedulingThreadPool;

import java.util.Random;

/**
*
* Plays frog croaks.
*
* This class maintains an internal state of six parameters: 
* 
* running (on/off)
* min period
* max period
* frequency
* volume
* pan
*
**/

public class Frog implements Advanceable, LazyNote {

	// reusable task that schedules the upcoming events
    private AdvanceThread advanceThread;
    
    // Whether this frog is currently allowed to croak
    private volatile boolean running;
    
    // support for generating new events at a future audio time computed
    // dynamically according to the desired frog croak intensity
    private long clipLength;
    private long minPeriod, maxPeriod;
    private Random random;
    
    // nominal frequency, handed out in an array
    private float[] frequencies;
    private float frequency;

    // crude amplitude and panning controls
    private float volume, pan;
    
    private PFClipPlayer frogPlayer;
    
    // a place to store certain audio events in order to perform
    // housekeeping tasks, such as conditional event creation
    class AdvanceThread implements Runnable {
        /**
         * Written by advance before each run; run does not read it.
         */
        public long currentFrame;
        public Frog frog;
        AudioEvent[] audioEvents;
        
        @Override
        public void run() {     
            // compute the next event for this Frog. Not every frog croak
            // is actually rendered in audio, depending on the Frog state
            AudioEvent advanceEvent = makeAdvanceEvent();

            // After the audio event periods have elapsed, a CoreMixer
            // should trigger the advance method again, but this Java
            // implementation requires that the Frog place the next audio 
            // event on the timeline
            if(running) {
	            // A croak is scheduled only while running; otherwise only the next advance is
	            // rescheduled, so a stopped frog keeps polling and croaks again as soon as
	            // setRunning(true) is called.
	            audioEvents = new AudioEvent[2];
	            // frequencies are dynamically calculated for each croak,
	            // so can use null for AudioEventCommand frequency field
	            audioEvents[0] = new AudioEvent(new PlayCommand(frog, null), 0);
	            audioEvents[1] = advanceEvent;
            } else {
                audioEvents = new AudioEvent[1];
                audioEvents[0] = advanceEvent;
            }
            CoreMixer.eventScheduler.schedule(audioEvents, 0);
        }
    }


    /**
    * Creates a Frog that croaks using the given clip player.
    * 
    * @param player  the audio clip player for the frog
    */ 
    public Frog(PFClipPlayer player){
    	
        // audio source for all croaks
    	frogPlayer = player;
    	
        // save some CPU cycles and reuse thread for generating croaks
        advanceThread = new AdvanceThread();
        // Play commands are built from this reference.
        advanceThread.frog = this;

        // defaults until the caller sets these values
    	clipLength = player.getPFClipLengthInFrames();
        // With clipLength also added in makeAdvanceEvent, the default gap between advances is at
        // least two clip lengths.
        minPeriod = player.getPFClipLengthInFrames();
        maxPeriod = 441000L;
        random = new Random();

        frequencies = new float[1];
        frequencies[0] = frequency = 1.0f;
        volume = 0.0f;
        pan = 0.0f;
    }
    
    
    // GETTERS AND SETTERS
    
    public boolean isRunning() {
        return running;
    }
    

    public void setRunning(boolean run) {
        
        if (run != running) {
            running = run;
        }
    }

    
    public void setMinWaitPeriod(long frames) {

        minPeriod = frames;
    }

    
    public void setMaxWaitPeriod(long frames) {

        maxPeriod = frames;
    }
    
    
    public void setFrequency(float freq) {
        frequency = freq;
    }
    
    
    public void setVolume(float vol) {
        volume = vol;
    }

    
    public void setPan(float theta) {
        pan = theta;
    }
    
    
    // METHOD TO GET IT STARTED
    
    /**
     * Schedules the first advance event, putting the frog instance in motion.
     */    
    public void start() {

        AudioEvent[] av = new AudioEvent[1];
        av[0] = makeAdvanceEvent();
        // This schedules the advance chain even when not running; each call adds another chain,
        // which is why SoundHandler clears this frog's events before calling start again.
        CoreMixer.eventScheduler.schedule(av, 0);
    }


    public void stop() {
        
        // This only stops croaking; the advance chain keeps rescheduling itself.
        running = false;
    }

    
    // LISTENING INTERFACE METHODS
    
    @Override
    public void advance(final long currentFrame){
        advanceThread.currentFrame = currentFrame;
        // One AdvanceThread is reused for every advance, so its currentFrame and audioEvents
        // fields are shared by overlapping runs.
        EventSchedulingThreadPool.execute(advanceThread);
    }


    // adds jitter to the next audio event increasing "natural"
    // brain's ear masking effects 
    private AudioEvent makeAdvanceEvent() {
        // Uniform wait in [minPeriod, maxPeriod) for maxPeriod >= minPeriod; e.g. 176400 and
        // 352800 give 176400 to 352799 frames.
        final long waitFrame = (int)(random.nextDouble() * (maxPeriod - minPeriod)) + minPeriod;
        // a Frog won't be allowed to croak until a full wave file loop has elapsed
    	return new AudioEvent(new AdvanceCommand(this), clipLength + waitFrame);
    }

    
    @Override
    public Playable getPlayable() {
        return frogPlayer;
    }
    
    
    // frequency and volume get random jitter so repeated croaks sound less alike
    @Override
    public float[] getFrequency() {
        // nextFloat is in [0, 1), so the jitter is within plus or minus 1/32; a base of 1.0 gives
        // 0.96875 up to just under 1.03125. The same array is overwritten on every call.
        frequencies[0] = frequency * (1.0f + (random.nextFloat() - 0.5f) / 16); 
        return frequencies;
    }

    
    @Override
    public float getVolume() {
        // Jitter of plus or minus 12.5 percent; a volume of 0.8 gives 0.7 up to just under 0.9.
        return volume * (1.0f + (random.nextFloat() - 0.5f) / 4); 
    }
    

    @Override
    public float getPan() {
        return pan;
    }
}
