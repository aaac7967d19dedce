package com.priratix.pfaudio.synthParts;

/**
 * One oscillator, where each get() advances the phase by one sample. The implementations in this
 * package step at 44100 samples per second.
 */
public interface FMOp {

    /**
     * Base operator. Frequency phase is continuous.
     *
     * @param freq the base frequency
     */
    void setFrequency(float freq);

    /**
     * As Operator, but with set beginning phase.
     *
     * @param freq the base frequency
     * @param phase the starting point for wave cycle, as a fraction of a full cycle.
     */
    void setFrequency(float freq, float phase);

    /**
     * Return an up-tick (sample) of the wave.
     *
     * @return generator value.
     */
    float get();

    /**
     * Return an up-tick (sample) of the wave with phase modulation (transient).
     *
     * @param modulationAmt phase time variant, used for FM synthesis
     * @return generator value.
     */
    float get(float modulationAmt);
}
