/*
 * Plays a random series of notes. Each advance picks one entry of a fixed pitch set with equal
 * chance, varies its pitch, volume and pan, and schedules it through CoreMixer's event scheduler
 * together with the next advance. start() schedules the first advance. advance() hands the one
 * shared AdvanceThread to a single-thread executor, and its run() schedules the note and the
 * following advance, so the chain goes on until running is cleared. stop() also shuts the executor
 * down, and start() builds a new one after that.
 */
package com.priratix.pfaudio.fieldtools;

import com.priratix.pfaudio.core.CoreMixer;
import com.priratix.pfaudio.events.AdvanceCommand;
import com.priratix.pfaudio.events.Advanceable;
import com.priratix.pfaudio.events.AudioEvent;
import com.priratix.pfaudio.events.PlayCommand;
import com.priratix.pfaudio.events.Playable;
import com.priratix.pfaudio.events.ReleaseCommand;
import com.priratix.pfaudio.functions.VolumeMap;
import com.priratix.pfaudio.functions.VolumeMapMaker;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 * An audio tool that will pseudo-randomly select with equal probability a playable sound from
 * a serial stream of sounds for playback in the performance realized by a CoreMixer.
 *
 * @see CoreMixer
 */
public class SerialSoundField implements Advanceable {

    private float volume;
    /**
     * Taken from pitches.length. Volumes and pans are read at the same note index, so any array
     * given to the constructor, setVolumes or setPans needs at least this many entries.
     */
    private final int notesCount;
    private Random random;
    private ExecutorService exec;
    private AdvanceThread advanceThread;
    /**
     * Volatile because start(), stop() and advance() touch it on the caller's thread while run()
     * reads it on the executor thread.
     */
    private volatile boolean running;

    public float getVolume() {
        return volume;
    }
    /**
     * Overall gain, multiplied into every note's volume before the volume map is applied.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVolumes(float[] volumes) {
        this.volumes = volumes;
    }

    public void setPans(float[] pans) {
        this.pans = pans;
    }

    private float[] volumes;
    private float[] pans;

    private float pitchVariance, volVariance, panVariance;
    /** the pitch of each played note varies randomly, with a linear distribution,
     * by up to half of this amount in octaves either way */
    public void setPitchVariance(float pitchVariance) {
        this.pitchVariance = pitchVariance;
    }

    public void setVolVariance(float volVariance) {
        this.volVariance = volVariance;
    }
    public void setPanVariance(float panVariance) {
        this.panVariance = panVariance;
    }

    private VolumeMap vMap;
    /** sets the map that shapes the random distribution of the
     * intervals between played notes */
    public void setVolumeMap(VolumeMap v) {
        vMap = v;
    }

    private final Playable playable;
    private final float[] pitches;

    public int getMinPeriod() {
        return minPeriod;
    }

    public void setMinPeriod(int minPeriod) {
        this.minPeriod = minPeriod;
    }

    public int getMaxPeriod() {
        return maxPeriod;
    }

    public void setMaxPeriod(int maxPeriod) {
        this.maxPeriod = maxPeriod;
    }

    private int minPeriod;
    private int maxPeriod;

    public SerialSoundField(Playable playable, float[] pitchSet, float[] vols, float[] panPos) {
        this.playable = playable;
        this.pitches = pitchSet;
        this.volumes = vols;
        this.pans = panPos;
        this.notesCount = pitches.length;
        exec = Executors.newFixedThreadPool(1);
        advanceThread = new AdvanceThread();
        advanceThread.windchime = this;
        random = new Random();
        vMap = new VolumeMap(VolumeMapMaker.makeExp2VolumeMap());
        pitchVariance = 0f;
        volVariance = 0f;
        panVariance = 0f;
    }

    public void start() {
        if (exec.isShutdown())  // started again after stop()
            exec = Executors.newFixedThreadPool(1);
        AudioEvent[] av = new AudioEvent[1];
        av[0] = makeNextAdvanceEvent();
        CoreMixer.eventScheduler.schedule(av, 0);
        running = true;
    }

    public void stop() {
        running = false;
        // Because running is cleared first, an advance or run arriving after this does nothing.
        exec.shutdown();
    }

    /** makes the event for the next advance, delayed by a mapped random interval between minPeriod and maxPeriod */
    private AudioEvent makeNextAdvanceEvent()
    {
        // The exp2 map returns about 2^x - 1 for x in 0 to 1, which favours short gaps. With
        // minPeriod 1000, maxPeriod 5000 and a draw of 0.5, the map gives about 0.414, so frame is
        // about 2656.
        float nextTimeInterval = vMap.get(random.nextDouble());
        int frame = (int) ((nextTimeInterval * (maxPeriod - minPeriod)) + minPeriod);
        return new AudioEvent(new AdvanceCommand(this), Math.max(Math.min(frame, maxPeriod), minPeriod));
    }

    public void advance(long currentFrame){
        if (running) {
            advanceThread.currentFrame = currentFrame;
            // Every advance reuses the same AdvanceThread, so currentFrame is overwritten each
            // time. The single thread runs queued runs one after another.
            exec.execute(advanceThread);
        }
    }

    class AdvanceThread implements Runnable {

        long currentFrame, previousFrame;
        AudioEvent[] audioEvents;
        SerialSoundField windchime;
        ReleaseCommand rc;
        VolumeMap vm;

        AdvanceThread() {
            // Reused on every run: slot 0 holds the note and slot 1 the next advance.
            audioEvents = new AudioEvent[2];
            rc = new ReleaseCommand(null);
            vm = new VolumeMap(VolumeMapMaker.makeExp2VolumeMap());
        }

        @Override
        public void run() {
            if (running) {
                int noteIdx = random.nextInt(notesCount);
                // Each factor is uniform in minus half to plus half its variance. With
                // pitchVariance 1 the pitch is multiplied by about 0.71 to 1.41. With volVariance
                // 0.2 the volume is scaled by 0.9 to 1.1.
                float pitchFactor = (random.nextFloat() * pitchVariance) - (pitchVariance / 2f);
                float volFactor = (random.nextFloat() * volVariance) - (volVariance / 2f);
                float panFactor = (random.nextFloat() * panVariance) - (panVariance / 2f);
                float randomPitch = pitches[noteIdx] * (float) Math.pow(2, pitchFactor);
                float randomVol = volume * volumes[noteIdx] * (1f + volFactor);
                // The pan offset is clamped so the result stays within -1 to 1.
                float randomPan = Math.min(1f, Math.max(-1f, pans[noteIdx] + panFactor));

                // randomVol is a float, so vm.get(float) is used. It raises a negative index to 0
                // but has no upper clamp, so randomVol must stay at or below about 1 to keep the
                // index inside the map. The same rc goes with every note.
                audioEvents[0] = new AudioEvent(new PlayCommand(playable, randomPitch, vm.get(randomVol), randomPan, rc, null), 0);
                audioEvents[1] = makeNextAdvanceEvent();
                // Scheduling the next advance with each note keeps the series going. A run that
                // finds running false schedules nothing, which ends the chain.
                CoreMixer.eventScheduler.schedule(audioEvents, 0);
            }
        }
    }
}
