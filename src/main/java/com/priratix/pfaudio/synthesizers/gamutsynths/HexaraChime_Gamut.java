/*
 * Fixed-pitch FM chime synth: the constructor creates one voice per given frequency and maps each
 * frequency to its voice. play finds a voice by exact pitch, sets its volume and pan, then
 * triggers it. Each voice sums two phase-modulated carrier/modulator pairs that share one carrier
 * and one modulator envelope from HexaraChime_MainEnv. The master modulation index is read only
 * when a voice is triggered, so changing it affects later notes, not sounding ones. A voice ends
 * when its carrier envelope completes or stop is called, and its listeners then get noteEnd.
 */
package com.priratix.pfaudio.synthesizers.gamutsynths;

import com.priratix.pfaudio.events.NoteListener;
import com.priratix.pfaudio.events.PlayableNoteEvent;
import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.synthParts.EnvCursor;
import com.priratix.pfaudio.synthParts.Envelope;
import com.priratix.pfaudio.synthParts.FMOp;
import com.priratix.pfaudio.synthParts.OpN;
import com.priratix.pfaudio.synthParts.OpPML;
import com.priratix.pfaudio.synthesizers.envelopes.HexaraChime_MainEnv;

public class HexaraChime_Gamut extends GamutSynth {
    public HexaraChime_Gamut(float[] frequencies) {
        synthName = "HexaraChime_Gamut";

        polyphony = frequencies.length;

        MAX_VOLUME = 0.2f;
        setVolume(1.0f);

        edsUse = new HexaraChime_MainEnv();


        notes = new HexaraChimeNote[polyphony];
        for (int i = 0; i < polyphony; i++) {
            notes[i] = new HexaraChimeNote();
            ((HexaraChimeNote) notes[i]).setFrequency(frequencies[i]);
        }
        mapGamut(frequencies);

        running = true;
    }

    /**
     * Also retunes each voice, so rebinding the gamut changes the pitches the voices sound, not
     * just the lookup.
     */
    public void mapGamut(float[] freqs) {
        noteMap.clear();
        for (int i = 0; i < polyphony; i++) {
            ((HexaraChimeNote) notes[i]).setFrequency(freqs[i]);
            noteMap.put(freqs[i], notes[i]);
        }
    }


    /**
     * The default of 5.0 equals a normalized setting of 0.
     */
    private float masterModIndex = 5.0f;

    public void setMasterModIndex(float normalizedVal) {
        // Maps 0..1 to 5..37; for example, 0.5 gives 21.
        masterModIndex = normalizedVal * 32 + 5.0f;
    }

    public PlayingNote play(float[] pitch, float volume, float pan, NoteListener[] listeners) {
        // Volume must be set before play, because play derives the modulation depth from it. Pan
        // arrives in -1..1 and is mapped to 0..1, so -1 sends everything left and 0 centres it.
        PolySynthNote note = getNote(pitch[0]);
        // Unknown pitches return the BlankNote without playing it; only pitch[0] is used.
        if (note instanceof BlankNote)
            return note;

        ((HexaraChimeNote) note).setVolume(volume);
        ((HexaraChimeNote) note).setPan((pan + 1.0f) / 2.0f);
        ((HexaraChimeNote) note).play(listeners);
        return note;
    }


    class HexaraChimeNote extends PolySynthNote {
        private final FMOp cOp0;
        private final FMOp mOp0;
        private final FMOp cOp1;
        private final FMOp mOp1;

        /**
         * Phase-modulation depth shared by both pairs, recomputed each time the voice is
         * triggered.
         */
        private float modDepth;

        HexaraChimeNote() {
            super();

            currentCarrierEnvelopes = new Envelope[eds.carrierEnvCount];
            currentModulatorEnvelopes = new Envelope[eds.modulatorEnvCount];

            carrierEnvCursors = new EnvCursor[eds.carrierEnvCount];
            modEnvCursors = new EnvCursor[eds.modulatorEnvCount];

            cOp0 = new OpPML();
            mOp0 = new OpN();
            cOp1 = new OpPML();
            mOp1 = new OpN();

            populateEnvCursors();
            setCursorsToStartValues();

            setModDepths();

            primaryEnvCursor = carrierEnvCursors[0];
            isAvailable = true;
        }

        protected void setVolume(float volume) {
            this.noteVolume = volume;
        }
        protected void setPan(float pan) {
            this.pan = pan;
        }

        protected void setModDepths() {
                // With a master index of 21 and a volume of 0.5, depth is 21 + 8 = 29, so louder
                // notes get more modulation.
                modDepth = masterModIndex + noteVolume * 16;
        }

        protected void setFrequency(float frequency) {
            this.frequency = frequency;
            cOp0.setFrequency(frequency);
            // The second carrier is detuned by 0.5 percent, and the modulators run at 2.36 and
            // 3.54 times the pitch; a pitch of 1000 gives 1005, 2360 and 3540.
            cOp1.setFrequency(frequency * 1.005f);
            mOp0.setFrequency(frequency * 2.36f);
            mOp1.setFrequency(frequency * 3.54f);
        }

        protected PlayingNote play(NoteListener[] listeners) {
            /* Use the synth's current envelope data set */
            eds = edsUse;
            setModDepths();
            for (int i = 0; i < eds.carrierEnvCount; i++)
                currentCarrierEnvelopes[i] = new Envelope(eds.getCarrierEnvelope(i));
            for (int i = 0; i < eds.modulatorEnvCount; i++)
                currentModulatorEnvelopes[i] = new Envelope(eds.getModulatorEnvelope(i));

            // Retriggering a sounding voice keeps its cursor values, so the new envelope starts
            // from the current level instead of jumping to the start value.
            if (!isPlaying)
                setCursorsToStartValues();

            setEnvCursorStepsAndIncrements();
            if (listeners != null) {
                this.listeners = listeners;
                for (NoteListener nl : listeners)
                    nl.noteStart(new PlayableNoteEvent(this));
            } else {
                // A null listener array becomes an empty one, so later notifications have an array
                // to iterate.
                this.listeners = new NoteListener[0];
            }
            isReleasing = false;
            isPlaying = true;
            return this;
        }

        public void stop() {
            update();
        }

        /**
         * Used both for natural completion from read and for stop; it only stops rendering and
         * notifies listeners.
         */
        protected void update() {
            /* Envelope finished or note stopped: end the note */
            isPlaying = false;
            if (listeners != null) {
                for (NoteListener pne : listeners)
                    pne.noteEnd(new PlayableNoteEvent(this));
            }
        }

        int ctr = 0;
        @Override
        protected void read(float[] synthBuffer) {
            /* Play sound by adding into synthBuffer */

            if (isPlaying) {
                    // Both envelopes advance once per read call, before that call's sample is
                    // computed.
                    currentCarrierEnvelopes[0].tick(carrierEnvCursors[0], frequency);
                    currentModulatorEnvelopes[0].tick(modEnvCursors[0], frequency);

                    /* Two phase-modulated carrier/modulator pairs, summed */
                    float noteVal = vmCarrier.get(carrierEnvCursors[0].value) *
                                        cOp0.get(vmModulator.get(modEnvCursors[0].value) * modDepth * mOp0.get());
                    // Both pairs use the same envelope levels, so they swell and fade together;
                    // the detuned carrier makes the sum beat slowly.
                    noteVal += vmCarrier.get(carrierEnvCursors[0].value) *
                                       cOp1.get(vmModulator.get(modEnvCursors[0].value) * modDepth * mOp1.get());

                    // Checked after the sample is formed, so the last envelope sample is still
                    // mixed in.
                    if (primaryEnvCursor.done)
                        update();

                    /* Add synthBuffer values to output stream, panning at the mixing stage */
                    // right
                    synthBuffer[1] += noteVal * noteVolume * pan;
                    // left
                    synthBuffer[0] += noteVal * noteVolume * (1.0f - pan);
            }
        }
    }
}
