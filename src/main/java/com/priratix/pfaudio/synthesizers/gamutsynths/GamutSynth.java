/*
 * Base for synths whose voices are bound one-to-one to fixed frequencies, which are looked up by
 * exact float match.
 */
package com.priratix.pfaudio.synthesizers.gamutsynths;

import com.priratix.pfaudio.synthParts.PolySynth;

import java.util.HashMap;
import java.util.Map;

public abstract class GamutSynth extends PolySynth {

    protected final Map<Float, PolySynthNote> noteMap = new HashMap<>();

    protected int polyphony;

    GamutSynth() {
    }

    /**
     * freqs needs at least polyphony entries; if a frequency appears twice, only the later voice
     * stays reachable.
     */
    public void mapGamut(float[] freqs) {
        noteMap.clear();
        for (int i = 0; i < polyphony; i++) {
            noteMap.put(freqs[i], notes[i]);
        }
    }


    /**
     * A frequency with no mapped voice is reported on the console and answered with a fresh
     * BlankNote.
     */
    protected PolySynthNote getNote(float freq) throws IllegalStateException {
        PolySynthNote note;
        try {
            note = noteMap.get(freq);
            if (note == null)
                throw new IllegalArgumentException();
        } catch (IllegalArgumentException err) {
            System.out.println(synthName + " frequency not found.");
            note = new BlankNote();
        }
        return note;
    }
}
