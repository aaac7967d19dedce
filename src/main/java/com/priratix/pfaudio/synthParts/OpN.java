package com.priratix.pfaudio.synthParts;

/**
 * Plain sine operator that steps an internal cursor through the SineTable at a set frequency.
 */
@SuppressWarnings({"MagicNumber", "UnusedDeclaration"})
public class OpN implements FMOp {

    // frequency and phase, with phase being the internally managed cursor
    float pitchIncr,
            cursor;

    // the size of the wavetable, used internally for cursor management
    final int tblSize = SineTable.getOperationalSize();

    public OpN() {}

    public OpN(float freq) {
        this();
        setFrequency(freq);
    }

    public OpN(float freq, float startingPhase) {
        this();
        setFrequency(freq);
        // startingPhase is a fraction of a cycle, so 0.5 starts half a cycle in.
        cursor = startingPhase * tblSize;
    }

    /**
     * Base operator. Frequency phase is continuous.
     *
     * @param freq the base frequency
     */
    public void setFrequency(float freq) {
        // Leaves the cursor as it is, so the phase stays continuous across frequency changes.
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
        cursor = phase * tblSize;
    }

    /**
     * Return an up-tick (sample) of sine wave.
     *
     * @return generator value.
     */
    public float get() {
        // Wrapping by subtraction keeps the fractional position, so the pitch does not drift. The
        // loop also handles increments larger than tblSize.
        cursor += pitchIncr; // Next sample index.
        while (cursor >= tblSize) cursor -= tblSize;
        return SineTable.get(cursor);
    }

    /**
     * Phase modulation is not supported by this operator.
     *
     * @param modulationAmt phase time variant, used for FM synthesis
     * @return always zero.
     */
    public float get(float modulationAmt) {
        // Not applicable for a simple sine wave, ignore this method.
        return 0.0f;
    }

}
