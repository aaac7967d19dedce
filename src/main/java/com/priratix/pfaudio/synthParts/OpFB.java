package com.priratix.pfaudio.synthParts;

public class OpFB implements FMOp {

    // frequency and phase, with phase being the internally managed cursor
    float pitchIncr,
            cursor;

    // the size of the wavetable, used internally for cursor management
    final int tblSize = SineTable.getOperationalSize();
    private float feedback;
    private final float feedbackAmplitude;

    public OpFB(float feedbackAmplitude) {
        this.feedbackAmplitude = feedbackAmplitude;
    }

    /**
     * Base operator. Frequency phase is continuous.
     *
     * @param freq the base frequency
     */
    public void setFrequency(float freq) {
        // Table positions per sample. At 441 Hz the cursor advances tblSize/100, one cycle every
        // 100 samples.
        pitchIncr = freq * tblSize / 44100.0f;
    }

    /**
     * As Operator, but with set beginning phase.
     *
     * @param freq  the base frequency
     * @param phase the starting point for wave cycle, as a fraction of a full cycle.
     */
    public void setFrequency(float freq, float phase) {
        pitchIncr = freq * tblSize / 44100.0f;
        // Example: phase 0.25 starts a quarter cycle in.
        cursor = phase * tblSize;
    }

    /**
     * Return an up-tick (sample) of sine wave, phase-shifted by its own feedback.
     *
     * @return generator value.
     */
    public float get() {
        cursor += pitchIncr; // Next sample index.
        while (cursor >= tblSize) cursor = cursor - tblSize;
        feedback = SineTable.get(cursor);
        // The current sine value, scaled by feedbackAmplitude in table positions, offsets the read
        // phase. The stored cursor stays unmodulated.
        feedback = cursor + feedbackAmplitude * feedback;
        while (feedback >= tblSize) feedback = feedback - tblSize;

        return SineTable.get(feedback);
    }

    /**
     * Phase modulation is not supported by this operator.
     *
     * @param modulationAmt phase time variant, used for FM synthesis
     * @return always zero.
     */
    public float get(float modulationAmt) {
        return 0.0f;
    }
}
