/*
 * Implements a two-operator frequency-modulation voice for PolySynth, with the synth object
 * holding the parameters set through its setters. play() copies the synth's LFO, modulator, sweep
 * and envelope settings into a DinkNote, so changing them later affects only notes started
 * afterwards; carrierFrequency is read by setFrequency instead. setFrequency must run before
 * play(), because play() tunes the carrier and a relative modulator from the carrierFreq that
 * setFrequency leaves. Each read() call applies the sweeps, samples the LFO, ticks the first
 * carrier envelope, builds the modulator signal, feeds it to the carrier and adds one panned
 * sample to buffer indices 0 and 1.
 */
package com.priratix.pfaudio.synthesizers;

import com.priratix.pfaudio.events.NoteListener;
import com.priratix.pfaudio.events.PlayableNoteEvent;
import com.priratix.pfaudio.events.PlayingNote;
import com.priratix.pfaudio.synthParts.EnvCursor;
import com.priratix.pfaudio.synthParts.Envelope;
import com.priratix.pfaudio.synthParts.FMOp;
import com.priratix.pfaudio.synthParts.OpN;
import com.priratix.pfaudio.synthParts.OpPML;
import com.priratix.pfaudio.synthParts.PolySynth;
import com.priratix.pfaudio.synthesizers.envelopes.DinkSynth_MainEnv;

/**
 * The DinkSynth2 is a simple polyphonic frequency modulation synth built from a carrier
 * operator and a modulator operator, plus an LFO that can be routed to tremolo or vibrato.
 * 
 * The modulator frequency is either absolute (in hertz) or relative to the played note.
 * The modulator depth can optionally follow the carrier envelope.
 */
public class DinkSynth2 extends PolySynth {
    public enum ModulatorPitchMode {ABSOLUTE, RELATIVE}
    public enum LFOTarget {TREMOLO, VIBRATO}

    private float carrierFrequency;
    public void setCarrierFrequency(float hertz) {
        this.carrierFrequency = hertz;         
    }
    
    private float carrierFreqSweepFactor = 1;
    public void setCarrierFreqSweepFactor(float valueNormal) {
        // Sweep factors are multiplied in on every read() call, so they compound. valueNormal = 1
        // gives 1.0001, which after 10,000 calls raises the carrier by about 2.72 times; 0 gives 1
        // and leaves the pitch fixed, and negative values make the pitch fall.
        carrierFreqSweepFactor = 1 + valueNormal * 0.0001f;
    }
    
    private float lfoFrequency;
    public void setLFOFrequency(float hertz) {
        lfoFrequency = hertz;
    }
    
    private final int LFO_AMPLITUDE_MAX = 2000;
    private float lfoAmplitude;
    public void setLFOAmplitude(float valueNormal) {
        // Scales a normalized amount to an offset of up to 2000 that read() adds to the carrier's
        // modulation input under VIBRATO. TREMOLO does not use this amount.
        lfoAmplitude = valueNormal * LFO_AMPLITUDE_MAX; 
    }
    
    private float lfoFreqSweepFactor = 1.0f;    
    /**
     * Applies the same compounding per-call factor as the carrier sweep, here to the LFO rate.
     */
    public void setLfoFreqSweepFactor(float valueNormal) {
        lfoFreqSweepFactor = 1 + valueNormal * 0.0001f;
        System.out.println("DS2.setLFOSweepFactor:" + lfoFreqSweepFactor);
    }
    
    private LFOTarget lfoTarget = LFOTarget.VIBRATO;
    public void setLFOTarget(LFOTarget lfoTarget) {
        this.lfoTarget = lfoTarget;
    }
    
    private float modulatorFrequency;
    public void setModulatorFrequency(float hertz) {
        // Read as hertz in ABSOLUTE mode and as a multiple of the carrier frequency in RELATIVE
        // mode; see play().
        modulatorFrequency = hertz;
    }
    
    private ModulatorPitchMode modulatorPitchMode = ModulatorPitchMode.ABSOLUTE;
    public void setModulatorPitchMode(ModulatorPitchMode modulatorPitchMode) {
        this.modulatorPitchMode = modulatorPitchMode;
    }
    
    private final int MODULATOR_INDEX_MAX = 4000;
    private float modulatorIndex;
    public void setModulatorIndex(float normal) {
        // normal = 0.5 gives an index of 2000. updateSweeps clamps the index to at most 4000 on
        // every call, including a value above 4000 from a normal greater than 1.
        modulatorIndex = normal * MODULATOR_INDEX_MAX;
    }

   private float modulatorIndexSweepFactor = 1.0f;        
   public void setModulatorIndexSweepFactor(float valueNormal) {
       // Uses ten times the step of the other sweeps: valueNormal = 1 gives 1.001 per call, which
       // doubles an index in about 693 calls.
       modulatorIndexSweepFactor = 1 + valueNormal * 0.001f;
   }

    private boolean modulatorUsesCarrierEnvelope;
    public void setModulatorUsesCarrierEnvelope(boolean bool) {
        // When true, the modulator is scaled by the same envelope gain as the carrier; when false,
        // it stays at full depth.
        modulatorUsesCarrierEnvelope = bool;
    }
    
    public DinkSynth2(int polyphony) {
        synthName = "DinkSynth";
        MAX_VOLUME = .35f;
        setVolume(1);
        
        edsUse = new DinkSynth_MainEnv();
        
        // Every one of the polyphony voices is created up front; a polyphony of 0 gives an empty
        // note array.
        notes = new DinkNote[polyphony];
        
        for (int i = 0; i < polyphony; i++) {
            notes[i] = new DinkNote(this);
        }
        running = true;
    }
    
    class DinkNote extends PolySynthNote {
        private DinkSynth2 parent;
        // carrier, modulator and LFO operators, fixed for the life of the note
        private final FMOp cOp0, mOp0, lfoOp;
        /**
         * Hold per-note copies of the synth's settings, filled in play() and afterwards changed
         * only by the note's own sweeps.
         */
        private float carrierFreq;
        private float modulatorFreq;
        private float lfoFrequency;
        private float carrierFreqFactor = 1.0f;
        private float modulatorRelativeFreqFactor;
        private float carrierEnvVal;
        private float modulatorIndex;
        private float modulatorEnvVal;
        private ModulatorPitchMode modulatorPitchMode;
        private float modulatorIndexSweepFactor = 1.0f;
        private boolean modulatorDepthTracksCarrierEnv;
        private float lfoVal;
        private float lfoAmplitude;
        private float lfoFreqSweepFactor = 1.0f;
        private LFOTarget lfoTarget;
        
        DinkNote(DinkSynth2 parent) {
            super();
            this.parent = parent;
            // play() later refills these arrays from whatever edsUse holds at that time, so that
            // set's carrierEnvCount must not exceed the count used here.
            currentCarrierEnvelopes = new Envelope[eds.carrierEnvCount];
            carrierEnvCursors       = new EnvCursor[eds.carrierEnvCount];
            cOp0 = new OpPML();
            mOp0 = new OpN();
            lfoOp = new OpN();
            populateEnvCursors();
            setCursorsToStartValues();           
            // The first carrier cursor is also the primary cursor, whose done flag read() checks
            // after each sample.
            primaryEnvCursor = carrierEnvCursors[0];
            isAvailable = true;
        }

        @Override
        protected PlayingNote play(NoteListener[] listeners) {
            
            eds = parent.edsUse;
            
            // Builds new Envelope objects from the envelope set current at note start, then resets
            // the cursors, so each note's envelopes begin from their start values.
            for(int i = 0; i < eds.carrierEnvCount; i++){
                currentCarrierEnvelopes[i] = new Envelope(eds.getCarrierEnvelope(i));
            }

            for(int i = 0; i < eds.modulatorEnvCount; i++){
                currentModulatorEnvelopes[i] = new Envelope(eds.getModulatorEnvelope(i));
            }
            setCursorsToStartValues();
            setEnvCursorStepsAndIncrements();
            
            // Relies on carrierFreq having already been set by setFrequency for this note.
            cOp0.setFrequency(carrierFreq, 0);
            carrierFreqFactor = parent.carrierFreqSweepFactor;
            lfoFrequency = parent.lfoFrequency;
            lfoOp.setFrequency(lfoFrequency, 0);
            lfoAmplitude = parent.lfoAmplitude;
            lfoFreqSweepFactor = parent.lfoFreqSweepFactor;
            modulatorPitchMode = parent.modulatorPitchMode;
            switch(modulatorPitchMode) {
                case ABSOLUTE:
                    modulatorFreq = parent.modulatorFrequency;
                    break;
                // In RELATIVE mode the setting is a ratio: a 220 Hz carrier with a setting of 2
                // gives a 440 Hz modulator, and updateSweeps keeps that ratio as the carrier
                // sweeps. ABSOLUTE leaves the modulator fixed even while the carrier sweeps.
                case RELATIVE:
                    modulatorRelativeFreqFactor = parent.modulatorFrequency;
                    modulatorFreq = carrierFreq * modulatorRelativeFreqFactor;
                    break;
            }
            mOp0.setFrequency(modulatorFreq, 0);
            lfoTarget = parent.lfoTarget;
            System.out.println("DinkSynthNote.carrierFreq:" + carrierFreq);
            System.out.println("DinkSynthNote.modulatorHz:" + modulatorFreq);
            
            modulatorIndex = parent.modulatorIndex;
            System.out.println("DinkSynthNote.modulatorIndex:" + modulatorIndex);
            modulatorIndexSweepFactor = parent.modulatorIndexSweepFactor;      
            modulatorDepthTracksCarrierEnv = parent.modulatorUsesCarrierEnvelope;
            // A null listener array is replaced by an empty one, so code that later walks
            // this.listeners needs no null check.
            if(listeners != null) {
                this.listeners = listeners;
                for(NoteListener nl : listeners) 
                    nl.noteStart(new PlayableNoteEvent(this));
            }
            else { 
                this.listeners = new NoteListener[0];
            }
            isReleasing = false;
            // read() tests isPlaying before producing any output for this note.
            isPlaying = true;
            return this;
        }

        @Override
        protected void setFrequency(float factor) {
            // factor scales the synth's base frequency: a base of 440 with a factor of 0.5 gives
            // 220 Hz. The inherited frequency field receives the same value.
            carrierFreq = parent.carrierFrequency * factor; 
            frequency = carrierFreq;
            cOp0.setFrequency(carrierFreq);
        }
 
        @Override
        protected void setModDepths() { 
        }
        
        /**
         * updateSweeps() applies the sweep factors to the carrier frequency (and, in relative
         * mode, the modulator frequency), the modulation index (capped at MODULATOR_INDEX_MAX)
         * and the LFO frequency.
         */
        private void updateSweeps() {
             carrierFreq *= carrierFreqFactor;
             cOp0.setFrequency(carrierFreq);
             if(modulatorPitchMode == ModulatorPitchMode.RELATIVE) {
                 mOp0.setFrequency(carrierFreq * modulatorRelativeFreqFactor);
             }
             // The cap only limits growth; a factor below 1, from a negative setting, lets the
             // index shrink toward 0.
             modulatorIndex   *= modulatorIndexSweepFactor;
             modulatorIndex    = Math.min(MODULATOR_INDEX_MAX, modulatorIndex);
             lfoFrequency     *= lfoFreqSweepFactor;
             lfoOp.setFrequency(lfoFrequency);
         }

        @Override
        protected void read(float[] synthBuffer) {         
            // Any exception while rendering prints its stack trace and ends the whole JVM with
            // status 1.
            try {      
                if(isPlaying) {
                    updateSweeps();
                    lfoVal = lfoOp.get();
                    // Only the first carrier envelope is ticked, and its cursor value goes through
                    // vmCarrier to become a gain.
                    currentCarrierEnvelopes[0].tick(carrierEnvCursors[0], carrierFreq);
                    carrierEnvVal = vmCarrier.get(carrierEnvCursors[0].value);
                    if(modulatorDepthTracksCarrierEnv) {
                        modulatorEnvVal = carrierEnvVal;
                    }
                    else {
                        modulatorEnvVal = 1.0f;
                    }
                    // Produces the modulator output, scaled by the envelope choice above and by
                    // the modulation index.
                    float modulatorPart = mOp0.get() * modulatorEnvVal * modulatorIndex;
                    if(lfoTarget == LFOTarget.VIBRATO) {
                        // Vibrato adds the LFO, scaled by lfoAmplitude, to the carrier's
                        // modulation input alongside the modulator.
                        modulatorPart += lfoVal * lfoAmplitude;
                    }
                    float noteVal = carrierEnvVal * cOp0.get(modulatorPart);
                    if(lfoTarget == LFOTarget.TREMOLO) {
                        // Maps an LFO value of -1 to a gain of 0, 0 to a gain of 0.5 and 1 to full
                        // level.
                        noteVal *= lfoVal/2f + 0.5f;
                    }
                    // This check runs after the sample is computed, so the sample in which the
                    // envelope finishes is still mixed in below.
                    if(primaryEnvCursor.done) {                   
                         this.update();
                    }
                    // pan between right (index 1) and left (index 0)
                    synthBuffer[1] += noteVal * noteVolume * pan;
                    // pan = 0.25 sends a quarter of the note to index 1 and three quarters to
                    // index 0.
                    synthBuffer[0] += noteVal * noteVolume * (1-pan); 
                }
            }
            catch (Exception e) { e.printStackTrace(); System.exit(1); }                           
        }
    }
}
