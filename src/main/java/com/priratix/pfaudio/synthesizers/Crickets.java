/*
 * Polyphonic cricket-chirp synth: each voice drives a high carrier (note frequency times 4900)
 * with the looping two-chirp envelope from Crickets_MainEnv, then scales it by a modulator at a
 * fixed frequency of 66, rescaled to be non-negative. Envelope completion, detected in read,
 * drives update. While the note is held, update restarts the loop with a random pitch nudge. After
 * release() clears the loop flag, update swaps in the release envelope, and on the next completion
 * it ends the voice. Output is added into a stereo buffer, with the right channel weighted by pan
 * and the left by one minus pan.
 */
package com.priratix.pfaudio.synthesizers;

import com.priratix.pfaudio.events.NoteListener;
import com.priratix.pfaudio.events.PlayableNoteEvent;
import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.synthParts.Envelope;
import com.priratix.pfaudio.synthParts.FMOp;
import com.priratix.pfaudio.synthParts.OpN;
import com.priratix.pfaudio.synthParts.OpPML;
import com.priratix.pfaudio.synthParts.PolySynth;
import com.priratix.pfaudio.synthesizers.envelopes.Crickets_MainEnv;

import java.util.Random;

public class Crickets extends PolySynth {

    public Crickets(int polyphony) {
        synthName = "Crickets";
        MAX_VOLUME = 0.8f;
        setVolume(1.0f);

        edsUse = new Crickets_MainEnv();

        // One CricketNote per voice; polyphony sets the array length, so a value of zero gives a
        // synth with no voices.
        notes = new CricketNote[polyphony];
        for (int i = 0; i < polyphony; i++) {
            notes[i] = new CricketNote();
        }

        running = true;
    }

    class CricketNote extends PolySynthNote {


        private final FMOp cOp;
        private final FMOp mOp;

        private Random rand;
        /**
         * Multiplier from note frequency to carrier frequency; a note of 1.0 gives a carrier of
         * 4900.
         */
        private int crickFreq = 4900;

        /**
         * True while the note is held; update restarts the chirp envelope only while this is set.
         */
        private boolean doLoopingEnvelope;

        CricketNote() {
            cOp = new OpPML();
            mOp = new OpN();

            rand = new Random();


            primaryEnvCursor = carrierEnvCursors[0];
            doLoopingEnvelope = true;

            isAvailable = true;
        }

        protected void setFrequency(float frequency) {
            this.frequency = frequency;
            cOp.setFrequency(frequency * crickFreq);
            /* Fixed-rate amplitude modulator, independent of the note's frequency */
            mOp.setFrequency(66);
        }

        protected void setModDepths() {
        }


        /**
         * Starts the chirp envelope from level 0 with a new Envelope built from the data set, and
         * replaces a null listener array with an empty one so later notifications have an array to
         * iterate.
         */
        protected PlayingNote play(NoteListener[] listeners) {
            /* Use the synth's current envelope data set */
            eds = edsUse;
            currentCarrierEnvelopes[0] = new Envelope(eds.getCarrierEnvelope(0));
            carrierEnvCursors[0].value = 0.0;
            currentCarrierEnvelopes[0].initializeCursor(carrierEnvCursors[0], frequency);

            if (listeners != null) {
                this.listeners = listeners;
                for (NoteListener nl : listeners)
                    nl.noteStart(new PlayableNoteEvent(this));
            } else {
                this.listeners = new NoteListener[0];
            }
            isReleasing = false;
            doLoopingEnvelope = true;
            isPlaying = true;
            return this;
        }


        @Override
        public void release() {
            // Only clears the loop flag and notifies listeners; update swaps in the release
            // envelope once the current chirp cycle finishes, so release takes effect at a cycle
            // boundary.
            if (isPlaying && !isReleasing) {
                doLoopingEnvelope = false;
                if (listeners != null) {
                    for ( NoteListener nl : listeners)
                        nl.noteRelease(new PlayableNoteEvent(this));
                }
            }
        }

        @Override
        protected void update() {
            if (doLoopingEnvelope) {
                // One cycle in three plays slightly higher: for a note of 1.0 the carrier becomes
                // 4975 instead of 4900.
                if (rand.nextInt(3) == 0)
                    cOp.setFrequency(frequency * (crickFreq + 75));
                else
                    cOp.setFrequency(frequency * crickFreq);
                carrierEnvCursors[0].value = 0.0;
                currentCarrierEnvelopes[0].initializeCursor(carrierEnvCursors[0], frequency);
            } else if (isReleasing) {
                isPlaying = false;
                isAvailable = true;
                if (listeners != null) {
                    for (NoteListener nl : listeners)
                        nl.noteEnd(new PlayableNoteEvent(this));
                }
            } else {
                // First completion after release: mark the note as releasing and switch to the
                // release envelope; unlike the looping branch, the cursor value is not zeroed
                // here.
                isReleasing = true;

                currentCarrierEnvelopes[0] = new Envelope(eds.getCarrierReleaseEnvelope(0));

                currentCarrierEnvelopes[0].initializeCursor(carrierEnvCursors[0], frequency);
            }
        }

        int ctr = 44000;
        /**
         * Idle voices add nothing; with pan 0.25 a sample adds a quarter to the right channel
         * (index 1) and three quarters to the left.
         */
        @Override
        protected void read(float[] synthBuffer) {
            /* Play sound by adding into synthBuffer */

            if (isPlaying) {
                try {
                    currentCarrierEnvelopes[0].tick(carrierEnvCursors[0], frequency);

                    // The envelope level is mapped through vmCarrier before it scales the carrier
                    // sample; the modulator factor below maps an output of -1 to 0 and 1 to 1.
                    float noteVal = vmCarrier.get(carrierEnvCursors[0].value) * cOp.get();

                    /* In this case AM modulating a slow oscillator
                     * Rescaled such that output is non-negative*/
                    noteVal *= (mOp.get() + 1.0f) / 2.0f;


                    if (primaryEnvCursor != carrierEnvCursors[0])
                        System.out.println("boo");
                    // The check follows the sample computation, so the sample that finishes an
                    // envelope is still mixed in.
                    if (primaryEnvCursor.done)
                        update();

                    /* Add synthBuffer values to output stream, panning at the mixing stage */
                    // right
                    synthBuffer[1] += noteVal * noteVolume * pan;
                    // left
                    synthBuffer[0] += noteVal * noteVolume * (1.0f - pan);
                } catch (Exception e) {
                    System.out.println("Exception from within CricketNote.read");
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        }
    }
}
