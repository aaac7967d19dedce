/*
 * Plays a clip as an endless chain of randomly placed slices, alternating two cursors and
 * crossfading between them. read() is a four-state machine driven by counter: it plays cursor A
 * alone, fades from A to B, plays B alone, then fades from B to A. A fresh random start is picked
 * for the incoming cursor when each fade begins. Output is scaled by a master volume, which
 * setVolume ramps over volSmoothingFrames reads, and by a pan split.
 */
package com.priratix.pfaudio.cliptools;

import com.priratix.pfaudio.core.PFMixerTrack;
import com.priratix.pfaudio.core.PFPeekable;
import com.priratix.pfaudio.functions.ABCrossFader;
import com.priratix.pfaudio.functions.VolumeMap;
import com.priratix.pfaudio.functions.VolumeMapMaker;

import java.io.IOException;
import java.util.Random;

import javax.sound.sampled.UnsupportedAudioFileException;

public class SuperSlicer implements PFMixerTrack, PFPeekable {
    private volatile boolean running;
    private PFClipData clip;
    private float[] outRL = new float[2];
    private ABCrossFader abCrossFader;
    private int frameLength;
    /**
     * One past the highest slice start: starts come from random.nextInt(lastStartFrame), so from
     * frameLength 100000 and sliceSize 11025 you get lastStartFrame 88976, starts up to 88975 and
     * a last frame read of 99999.
     */
    private int lastStartFrame;
    private int cursorA, cursorB;
    private int counter;
    private int sliceSize, overlap;
    private Random random;
    /**
     * The low two bits select the state: 0 is A alone, 1 fades A to B, 2 is B alone and 3 fades B
     * to A.
     */
    int stateswitch;

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * @param sliceSize number of frames per slice. Default is 11025.
     */
    public void setSliceSize(int sliceSize) {
        if (frameLength < sliceSize)
            throw new IllegalArgumentException("sliceSize must not exceed the clip length");
        this.sliceSize = sliceSize;
        lastStartFrame = (frameLength - sliceSize) + 1;
    }

    /**
     * @param overlap number of crossfaded frames between slices. Default is 16.
     */
    public void setOverlap(int overlap) {
        this.overlap = overlap;
        this.abCrossFader = new ABCrossFader(overlap);
    }

    private final VolumeMap vmVolume = new VolumeMap(VolumeMapMaker.makeX2VolumeMap());
    private volatile float masterVolume;
    private volatile float targetVolume;
    private volatile float volIncr;
    private volatile int volTargetSteps;
    private float MAX_VOLUME = .8f;
    private volatile float pan;
    private int volSmoothingFrames = 1024;

    public void setVolSmoothingFrames(int frames) {
        if (frames < 1024)
            throw new IllegalArgumentException("Volume smoothing frames value must be 1024 or higher!");
        volSmoothingFrames = frames;
    }

    /**
     * Spreads the change evenly over volSmoothingFrames reads; going from 0 to a target of 0.8
     * over 1024 frames adds 0.00078125 per frame. The ramp only advances while the slicer is
     * running.
     */
    public void setVolume(float normalized) {
        targetVolume = Math.max(0, MAX_VOLUME * normalized);
        volIncr = (targetVolume - masterVolume) / volSmoothingFrames;
        volTargetSteps = volSmoothingFrames;
    }

    public float getVolume() {
        return masterVolume;
    }

    public SuperSlicer(PFClipData clip) throws UnsupportedAudioFileException, IOException {
        this(clip, 11025, 16);
    }

    public SuperSlicer(PFClipData clip, int sliceSize, int overlap) throws UnsupportedAudioFileException, IOException, IllegalArgumentException {
        this.clip = clip;
        frameLength = this.clip.getClipLengthInFrames();
        random = new Random();
        if (sliceSize < overlap * 2)
            throw new IllegalArgumentException("overlap must be less than half of sliceSize");
        if (frameLength < sliceSize)
            throw new IllegalArgumentException("sliceSize must not exceed the clip length");
        this.sliceSize = sliceSize;
        this.overlap = overlap;
        abCrossFader = new ABCrossFader(overlap);
        lastStartFrame = (frameLength - sliceSize) + 1;
        counter = sliceSize - overlap; // assuming slice size is greater than overlap
    }

    // plays at the current volume, centred
    public void play() {
        // Pan 0.5 is centred on the 0-to-1 scale that read() uses. masterVolume is left as it is,
        // so it stays 0 until setVolume or play(volume) sets it.
        this.pan = 0.5f;
        running = true;
    }

    public void play(float volume) {
        play(volume, 0);
    }

    public void play(float volume, float pan) {
        // Maps pan from -1..1 to 0..1. The volume is set at once through vmVolume, without the
        // ramp that setVolume uses.
        this.pan = (pan + 1f) / 2f;
        masterVolume = MAX_VOLUME * vmVolume.get(volume);
        running = true;
    }

    public void stop() {
        running = false;
    }

    @Override
    public float[] read() throws IOException {
        if (running) {
            // Entering a fade lasts overlap frames and re-seeds the incoming cursor; entering a
            // solo lasts sliceSize - 2*overlap frames. Each slice therefore runs overlap +
            // (sliceSize - 2*overlap) + overlap = sliceSize frames, and the first slice, sliceSize
            // - overlap frames solo plus one fade, also totals sliceSize.
            if (counter < 1) {
                if (stateswitch % 2 == 0) {
                    counter = overlap;
                    if (stateswitch == 0) {
                        cursorB = getNextStart(cursorA);
                    } else {
                        cursorA = getNextStart(cursorB);
                    }
                } else {
                    counter = sliceSize - (2 * overlap);
                }
                stateswitch += 1;
                stateswitch &= 3;
            }

            try {
                switch (stateswitch) {
                    case 0:
                        clip.get(cursorA++, outRL);
                        break;
                    case 1:
                        float[] outA = new float[2];
                        clip.get(cursorA++, outA);  // current data
                        float[] outB = new float[2];
                        clip.get(cursorB++, outB);  // destination data
                        // overlap - counter runs from 0 up to overlap-1 across the fade. The
                        // outgoing cursor's frame is passed first here and in case 3.
                        outRL = abCrossFader.abCrossfade(outRL, outA, outB, overlap - counter);
                        break;
                    case 2:
                        clip.get(cursorB++, outRL);
                        break;
                    case 3:
                        outA = new float[2];
                        clip.get(cursorA++, outA);  // destination data
                        outB = new float[2];
                        clip.get(cursorB++, outB);  // current data
                        outRL = abCrossFader.abCrossfade(outRL, outB, outA, overlap - counter);
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // Any out-of-range read prints the slicer state and ends the JVM with status 1.
                System.out.println("crash clip:"+clip.getFileName());
                System.out.println("crash frameLength:"+frameLength);
                System.out.println("crash lastStartFrame:"+lastStartFrame);
                System.out.println("crash sliceSize:"+sliceSize);
                System.out.println("crash overlap:"+overlap);
                System.out.println("crash A:" + cursorA);
                System.out.println("crash B:" + cursorB);
                System.out.println("crash stateswitch:" + stateswitch);
                System.out.println("crash counter:" + counter);
                System.out.println(e);
                e.printStackTrace();
                System.exit(1);
            }

            if (volTargetSteps > 0) {
                volTargetSteps--;
                masterVolume += volIncr;
            }
            // Channel 0 gets pan times the master volume, and channel 1 gets 1 - pan.
            outRL[0] *= masterVolume * pan;
            outRL[1] *= masterVolume * (1f - pan);
            counter--;
        }
        return outRL;
    }

    int nextStart;

    /**
     * A candidate within 4410 frames of the current position is moved: from the lower half it is
     * averaged with lastStartFrame, otherwise it is halved. With lastStartFrame 88976, a current
     * position of 10000 and a draw of 12000 give (12000 + 88976)/2 = 50488. Both moves keep the
     * result below lastStartFrame.
     */
    private int getNextStart(int currentIdx) {
        nextStart = random.nextInt(lastStartFrame);
        if (Math.abs(currentIdx - nextStart) < 4410){
            if (currentIdx < lastStartFrame/2) {
                nextStart = (nextStart + lastStartFrame) / 2;
            } else {
                nextStart /= 2;
            }
        }
        if (nextStart >= lastStartFrame) System.out.println("PFClipSlicer, getNextStart() oopsie");
        return (nextStart);
    }

    @Override
    public float[] peek() {
        return outRL;
    }
}
