/*
 * Plays one clip polyphonically from a fixed pool of ClipCursor voices, all created up front over
 * the same PFClipData. Every play overload ends in the array version, which claims the first free
 * cursor, configures its speed, start point and channel gains, sets playing and notifies
 * listeners; when no cursor is free it returns a do-nothing note. read() advances every playing
 * cursor one step, sums them into one reused array and returns finished cursors to the pool.
 * peek() returns that same array without advancing.
 */
package com.priratix.pfaudio.cliptools;

import com.priratix.pfaudio.core.PFMixerTrack;
import com.priratix.pfaudio.core.PFPeekable;
import com.priratix.pfaudio.events.NoteListener;
import com.priratix.pfaudio.events.Playable;
import com.priratix.pfaudio.events.PlayableNoteEvent;
import com.priratix.pfaudio.events.PlayingNote;

import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

public class PFClipPlayer implements PFMixerTrack, Playable, PFPeekable {
    private final PFClipData clip;
    private final int cursorCount;
    private final ClipCursor[] cursors;
    private volatile boolean running;

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
    }

    public void start(){
        running = true;
    }

    public void stop(){
        running = false;
    }

    public long getPFClipLengthInFrames() {
        return clip.getClipLengthInFrames();
    }

    /**
     * Reused by every read(), so callers get the same array back each frame and must copy any
     * values they keep.
     */
    float[] trackCollector = new float[2];

    public PFClipPlayer(PFClipData clip, int cursorCount) throws UnsupportedAudioFileException, IOException {
        this.clip = clip;
        this.cursorCount = cursorCount;
        cursors = new ClipCursor[cursorCount];
        for (int i = 0; i < cursorCount; i++) {
            cursors[i] = new ClipCursor(clip);
        }
    }

    public void play() {
        play(1, 1, 0, new NoteListener[0]);
    }

    public void play(float speed) {
        play(speed, 1, 0, new NoteListener[0]);
    }

    public void play(float speed, float volume) {
        play(speed, volume, 0, new NoteListener[0]);
    }

    public PlayingNote play(float speed, float volume, float pan) {
        return play(speed, volume, pan, new NoteListener[0]);
    }

    public PlayingNote play(float speed, float volume, float pan, NoteListener[] listeners) {
        float[] speeds = {speed};
        return play(speeds, volume, pan, listeners == null ? new NoteListener[0] : listeners);
    }

    @Override
    public PlayingNote play(float[] speed, float volume, float pan, NoteListener[] listeners) {
        // Only speed[0] is used. A negative speed starts at the last frame so that the cursor runs
        // backwards through the clip.
        int id = -1;
        if (-1 < (id = findAvailableCursor())) {
            cursors[id].incr = speed[0];
            cursors[id].cursor = 0;
            if (speed[0] < 0) {
                cursors[id].cursor = clip.getClipLengthInFrames() -1;
            }
            // Pan runs from -1 to 1: volume 0.8 with pan 0.5 gives volumeLeft 0.8*0.75 = 0.6 and
            // volumeRight 0.2, while pan 0 splits the volume evenly.
            cursors[id].volumeLeft = volume * ((pan + 1f) / 2f);
            cursors[id].volumeRight = volume - cursors[id].volumeLeft;
            // Set after the other fields, so a thread that sees this volatile flag as true also
            // sees the new speed, position and gains.
            cursors[id].playing = true;
            for (NoteListener pnl : listeners) {
                pnl.noteStart(new PlayableNoteEvent(cursors[id]));
            }
        } else {
            System.out.println("ClipPlayer for "+clip.getFileName()+" out of cursors");
            return new NullCursor();
        }
        return cursors[id];
    }

    /**
     * Scans in index order and marks the first free cursor unavailable before returning it; with
     * cursorCount 0 it always returns -1.
     */
    private int findAvailableCursor() {
        for (int i = 0; i < cursorCount; i++) {
            if (cursors[i].available) {
                cursors[i].available = false;
                return i;
            }
        }
        return -1;
    }

    /**
     * Returned when the pool is exhausted, so callers need no null check; its methods do nothing
     * and isPlaying is false.
     */
    private class NullCursor implements PlayingNote {
        @Override
        public void updateVolume(float v) {

        }

        @Override
        public void updatePan(float v) {

        }

        @Override
        public void release() {
        }

        @Override
        public void stop() {
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public double getMainEnvelopeValue() {
            return 0;
        }
    }

    @Override
    public float[] read() throws IOException {
        trackCollector[0] = 0;
        trackCollector[1] = 0;
        for(ClipCursor c : cursors){
            if (c.playing){
                if(c.get()){
                    trackCollector[0] += c.audioVals[0];
                    trackCollector[1] += c.audioVals[1];
                } else {
                    // The read ran past an end of the clip, for example at speed 1 once the
                    // position reaches the last frame, since interpolation reads one frame ahead.
                    // The cursor is then reset and returned to the pool.
                    c.cursor = 0;
                    c.playing = false;
                    c.available = true;
                }
            }
        }
        return trackCollector;
    }

    @Override
    public float[] peek() {
        return trackCollector;
    }
}
