/*
 * Tracks one voice's fractional read position in a PFClipData. Each get() moves the position by
 * incr, reads an interpolated stereo frame into audioVals and scales it by the channel volumes.
 * The owning player sets the fields, turns playing on, and frees the cursor once get() reports it
 * ran off the clip.
 */
package com.priratix.pfaudio.cliptools;

import com.priratix.pfaudio.events.PlayingNote;

public class ClipCursor implements PlayingNote {
    /**
     * Volatile so that a write from one thread is seen by another; available stays false from the
     * moment a player claims the cursor until release, stop or the end of the clip.
     */
    public volatile boolean playing, available;
    public float incr, volumeLeft, volumeRight;

    public float cursor;
    public PFClipData clipData;
    public float[] audioVals = new float[2];

    public ClipCursor(PFClipData clipData) {
        this.clipData = clipData;
        incr = 1;
        volumeLeft = 1;
        volumeRight = 1;
        audioVals[0] = 0;
        audioVals[1] = 0;
        available = true;
        playing = false;
    }

    /**
     * Advances before reading, so from cursor 0 with incr 1 the first frame read is frame 1.
     * Returns false only when the clip read goes out of bounds; a stopped cursor outputs silence
     * and still returns true.
     */
    public boolean get() {
        if (playing) {
            cursor += incr;
            try {
                clipData.get(cursor, audioVals);
                // Channel 0 is scaled by volumeRight and channel 1 by volumeLeft.
                audioVals[0] *= volumeRight;
                audioVals[1] *= volumeLeft;
            }
            catch (ArrayIndexOutOfBoundsException e) {
                return false;
            }
        } else {
            audioVals[0] = 0;
            audioVals[1] = 0;
        }

        return true;
    }

    @Override
    public void updateVolume(float v) {

    }

    @Override
    public void updatePan(float v) {

    }

    @Override
    public void release() {
        playing = false;
        available = true;
    }

    @Override
    public void stop() {
        playing = false;
        available = true;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public double getMainEnvelopeValue() {
        return volumeRight + volumeLeft;
    }

    public void dump(){
        System.out.println("ClipCursor.incr:" + incr);
        System.out.println("ClipCursor.volumeLeft:" + volumeLeft);
        System.out.println("ClipCursor.volumeRight:" + volumeRight);
        System.out.println("ClipCursor.cursor:" + cursor);

    }
}
