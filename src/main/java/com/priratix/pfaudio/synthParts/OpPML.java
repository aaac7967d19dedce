package com.priratix.pfaudio.synthParts;

/**
 * Sine generator that takes into account clean phase modulation.
 *
 */
@SuppressWarnings("MagicNumber")
public class OpPML implements FMOp {

    // frequency and phase, with phase being the internally managed cursor
    float pitchIncr,
            cursor,
            temp;

    // the size of the wavetable, used internally for cursor management
    final int tblSize = SineTable.getOperationalSize();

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
     * Return an up-tick (sample) of sine wave.
     *
     * @return generator value.
     */
    public float get() {
        // Unmodulated sample that still advances the phase.
        return get(0.0f);
    }

    /**
     * Return an up-tick (sample) of sine wave with phase modulation (transient).
     *
     * @param modulationAmt phase time variant, used for FM synthesis
     * @return generator value.
     */
    public float get(float modulationAmt) {
        cursor += pitchIncr; // Next sample index.
        while (cursor >= tblSize) cursor = cursor - tblSize;
        // modulationAmt is in table positions and may be negative, so temp wraps both ways. Only
        // temp is shifted, so the carrier phase stays continuous.
        temp = cursor + modulationAmt;
        while (temp < 0.0f) temp = temp + tblSize;
        while (temp >= tblSize) temp = temp - tblSize;

        // SineTable interpolates, so fractional positions are fine.
        return SineTable.get(temp);
    }
}
