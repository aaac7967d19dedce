package com.priratix.pfaudio.functions;

/**
 * Precomputes one cosine table so each crossfade frame costs table lookups per channel instead of
 * trigonometry.
 */
public class ABCrossFader {

    private final int steps;
    private final int lastFrame;
    private final double[] lut;

    /**
     * @return a copy of the internal lut
     */
    public double[] getLut() {
        double[] outLut = new double[lut.length];
        for (int i = 0; i < lut.length; i++) {
            outLut[i] = lut[i];
        }
        return outLut;
    }

    /**
     * Makes an object that will efficiently apply an ab crossfade
     * for a well defined number of steps.
     * @param steps the number of steps to apply to the fade
     */
    public ABCrossFader(int steps) {
        this.steps = steps;
        lastFrame = steps - 1;
        lut = new double[steps];
        populateLut();
    }

    /**
     * lut[i] = cos(pi*i / (2*lastFrame)), falling from 1 to 0; steps 5 gives 1, 0.924, 0.707,
     * 0.383, 0. steps must be at least 2, since with 1 the only entry is 0/0, which is NaN.
     */
    private void populateLut() {
        for (int i = 0; i < steps; i++) {
            lut[i] = Math.cos(Math.PI * i / (lastFrame * 2));
        }
    }

    /**
     * accepts two stereo input frames and writes the crossfaded L and R values into ab.
     * both inputs must be stereo frames containing two floats for [left, right] respectively.
     * input a is weighted by a cosine falling from 1 to 0 over the steps, and input b by
     * the same cosine read from the other end, rising from 0 to 1.
     * @param ab crossfaded [left, right]   dimension 2
     * @param a the first input, which is faded out   dimension 2
     * @param b the second input, which is faded in  dimension 2
     * @param idx the index of the step which determines the fading weight
     * @return ab, holding the stereo crossfaded output
     */
    public float[] abCrossfade(float[] ab, float[] a, float[] b, int idx) {
        // lut[lastFrame - idx] equals the sine of the same angle, so the squared weights always
        // sum to 1. idx must lie in 0..steps-1.
        ab[0] = (float) ((a[0] * lut[idx]) + (b[0] * lut[lastFrame - idx]));
        ab[1] = (float) ((a[1] * lut[idx]) + (b[1] * lut[lastFrame - idx]));
        return ab;
    }

    /**
     * accepts two stereo input frames and writes the crossfaded L and R values into ab.
     * both inputs must be stereo frames containing two floats for [left, right] respectively. This
     * method applies the cross fade but swaps the left and right channels of input b.
     * @param ab crossfaded [left, right]   dimension 2
     * @param a the first input, which is faded out   dimension 2
     * @param b the second input, which is faded in with its channels swapped  dimension 2
     * @param idx the index of the step which determines the fading weight
     * @return ab, holding the stereo crossfaded output
     */
    public float[] flipBCrossfade(float[] ab, float[] a, float[] b, int idx) {
        // Same weights as abCrossfade; only b's channels are crossed.
        ab[0] = (float) ((a[0] * lut[idx]) + (b[1] * lut[lastFrame - idx]));
        ab[1] = (float) ((a[1] * lut[idx]) + (b[0] * lut[lastFrame - idx]));
        return ab;
    }

}
