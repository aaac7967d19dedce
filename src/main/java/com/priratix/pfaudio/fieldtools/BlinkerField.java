package com.priratix.pfaudio.fieldtools;

import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.AdvanceCommand;
import com.priratix.pfaudio.events.Advanceable;
import com.priratix.pfaudio.events.AudioEvent;
import com.priratix.pfaudio.events.PlayCommand;
import com.priratix.pfaudio.events.ReleaseCommand;

import java.util.ArrayList;
import java.util.Random;

/**
 * A panphonic audio tool that will pseudo-randomly select with equal probability
 * a playable sound from a field of sounds for playback in the performance realized
 * by a CoreMixer.
 *
 * @see EventSchedulingThreadPool
 * @see SerialSoundField
 */

public class BlinkerField implements Advanceable{

    private int size;
    private Random random;
    /**
     * event is a one-entry array and events a three-entry array. Both are reused, which works
     * because the scheduler copies each entry.
     */
    private AudioEvent[] event, events;
    private AdvanceCommand advanceCommand = new AdvanceCommand(this);
    private PlayCommand[] playCommand;

    private ArrayList<Integer> choices;
    private long[] onsetFrame;
    private boolean[] trackRunning;
    private int nextAdvanceMin, nextAdvanceMax, playgapMin, playgapMax;
    private boolean running;

    public boolean isRunning(){
        return running;
    }

    /**
     * sets the minimum time between advances of the field
     * @param nextAdvanceMin the minimum time in audioFrames
     */
    public void setNextAdvanceMin(int nextAdvanceMin) {
        this.nextAdvanceMin = nextAdvanceMin;
    }

    /**
     * sets the maximum time between advances of the field
     * @param nextAdvanceMax the maximum time in audioFrames
     */
    public void setNextAdvanceMax(int nextAdvanceMax) {
        this.nextAdvanceMax = nextAdvanceMax;
    }

    /**
     * sets the shortest delay before a released sound plays again
     * @param playgapMin the shortest interval in audioFrames
     */
    public void setPlaygapMin(int playgapMin) {
        this.playgapMin = playgapMin;
    }

    /**
     * sets the longest delay before a released sound plays again
     * @param playgapMax the longest interval in audioFrames
     */
    public void setPlaygapMax(int playgapMax) {
        this.playgapMax = playgapMax;
    }

    /**
     * sets the PlayCommands that make up the tracks of the field
     * @param playCommand one PlayCommand per track
     */
    public void setPlayCommands(PlayCommand[] playCommand) {
        // The array is kept by reference. Onset and running state are reset for every track.
        this.playCommand = playCommand;
        this.size = playCommand.length;
        onsetFrame = new long[size];
        trackRunning = new boolean[size];

    }
    /**
     * track must be less than the length of the array given to setPlayCommands.
     */
    public boolean isTrackRunning(int track) {
        return trackRunning[track];
    }

    /**
     * starts or stops the playing of the PlayCommand
     * indicating a particular track.
     *
     * @param track the index of the track (PlayCommand) to start or stop in the field
     * @param running true to start playback, false to stop
     */
    public void setTrackRunning(int track, boolean running) {
        // Repeating the current state schedules nothing.
        if (trackRunning[track] != running){
           if (running){
               event[0] = (new AudioEvent(playCommand[track], 0));
           } else {
               event[0] = (new AudioEvent(new ReleaseCommand(playCommand[track].getReleasable()), 0));
           }
           CoreMixer.eventScheduler.schedule(event, 0);
           // Making onset equal to now means advance skips this track until a later frame, because
           // its comparison is strict.
           onsetFrame[track] = CoreMixer.currentFrame; // reset the onset of sound to now for each new command
           trackRunning[track] = running;
        }
    }

    public BlinkerField (){
        this.random = new Random();
        events = new AudioEvent[3];
        event = new AudioEvent[1];
        choices = new ArrayList<Integer>();
    }

    /**
     * starts advancing the field, which reschedules the tracks
     * that have been set running with setTrackRunning(track, true).
     */
    public void start(){
        // Without PlayCommands, running stays false and no advance is scheduled.
        if (playCommand != null && size > 0) {  // can't start field without PlayCommands and set size
            this.running = true;
            // The first advance comes playgapMax frames from now.
            event[0] = (new AudioEvent(advanceCommand, playgapMax));
            CoreMixer.eventScheduler.schedule(event, 0);
        }
    }

    /**
     * stops advancing the field; tracks already playing are left as they are.
     */
    public void pause(){
        // A pending advance still fires, but it returns at once and schedules no further advance.
        // Only start begins a new chain.
        this.running = false;
    }

    public void stop() {
        this.running = false;
        for (int i=0; i < this.size; i++) {
            // Releases every running track and leaves stopped tracks alone.
            this.setTrackRunning(i, false);
        }
    }

    /**
     * If the field is running, one of the running tracks whose onset has passed
     * is chosen at random, released, and scheduled to play again after a random
     * delay between playgapMin and playgapMax. The next advance is scheduled
     * after a random interval between nextAdvanceMin and nextAdvanceMax.
     *
     * @param currentFrame the frame count when this AdvanceCommand is released for execution
     */
    public void advance(long currentFrame) {
        if (!running) return;
        // Both bounds are inclusive. nextAdvanceMax must be at least nextAdvanceMin, or nextInt
        // throws.
        int toAdvance = random.nextInt(nextAdvanceMax - nextAdvanceMin + 1) + nextAdvanceMin;
        choices.clear();
        for (int i=0; i < size; i++){
            if (trackRunning[i]) {
                // A track waiting to replay is skipped until its onset frame has passed.
                if (onsetFrame[i] < currentFrame) {
                    choices.add(i);
                }
            }
        }
        if (choices.size() > 0) {
            int chosen = choices.get(random.nextInt(choices.size()));
            // Release happens now, the next advance after toAdvance frames, and the replay after
            // the gap. At equal frames they run in array order: release, advance, replay.
            events[0] = new AudioEvent(new ReleaseCommand(playCommand[chosen].getReleasable()), 0);
            onsetFrame[chosen] = random.nextInt(playgapMax - playgapMin + 1) + playgapMin;  // let onset frame be the time delay before playing again
            events[2] = new AudioEvent(playCommand[chosen], onsetFrame[chosen]);
            events[1] = new AudioEvent(advanceCommand, toAdvance);
            CoreMixer.eventScheduler.schedule(events, 0);
            onsetFrame[chosen] += currentFrame;  // absolute frame at which the chosen one plays again
        } else {
            event[0] = new AudioEvent(advanceCommand, toAdvance);
            CoreMixer.eventScheduler.schedule(event, 0);
        }
    }
    public String toString() {
        String s = "BlinkerField.PlayCommand:" + playCommand + " size:" + playCommand.length + " \n.nextAdvanceMin:" +
                nextAdvanceMin + " .nextAdvanceMax:" + nextAdvanceMax + " .playgapMin:" + playgapMin + " .playgapMax:" + playgapMax;
        return s;
    }
}
