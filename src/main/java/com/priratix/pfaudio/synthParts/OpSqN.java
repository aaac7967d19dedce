package com.priratix.pfaudio.synthParts;

public class OpSqN implements FMOp {

    // frequency and phase, with phase being the internally managed cursor
    float pitchIncr,
            cursor;

    // the size of the wavetable, used internally for cursor management
    final int tblSize;

    /**
     * Field initializers run before the constructor body, so tblSize can be read from this table.
     */
    private float[] squareTbl = WaveTableMaker.makeGeneratedSquareWT(1);

    public OpSqN() {
        tblSize = squareTbl.length;
    }

    public OpSqN(float freq) {
        this();
        setFrequency(freq);
    }

    public OpSqN(float freq, float startingPhase) {
        this();
        setFrequency(freq);
        // startingPhase is a fraction of a cycle, scaled to table positions.
        cursor = startingPhase * tblSize;
    }

    /**
     * Base operator. Frequency phase is continuous.
     *
     * @param freq the base frequency
     */
    public void setFrequency(float freq) {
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
     * Regenerates the square wave table with the given number of harmonics.
     * @param harmonics number of harmonics in the generated table
     */
    public void setHarmonicsInWaveTable(int harmonics) {
        // A replacement table must be the same length as the first, because tblSize is kept from
        // construction.
        squareTbl = WaveTableMaker.makeGeneratedSquareWT(harmonics);
    }

    /**
     * Return an up-tick (sample) of square wave.
     *
     * @return generator value.
     */
    public float get() {
        cursor += pitchIncr; // Next sample index.
        while (cursor >= tblSize) cursor -= tblSize;
        // No interpolation: the cursor is truncated to the entry at or below it.
        return squareTbl[(int) cursor];
    }

    /**
     * Phase modulation is not supported by this operator.
     *
     * @param modulationAmt phase time variant, used for FM synthesis
     * @return always zero.
     */
    public float get(float modulationAmt) {
        // Not applicable for a simple square wave, ignore this method.
        return 0.0f;
    }

}
