/*
 * Builds the envelope data for Crickets: one carrier envelope and no modulator envelopes. The
 * carrier rises and falls in two chirps per cycle and releases by ramping to zero.
 */
package com.priratix.pfaudio.synthesizers.envelopes;

import com.priratix.pfaudio.synthParts.EnvelopeDataSet;
import com.priratix.pfaudio.synthParts.EnvelopeRatesMaker;

public class Crickets_MainEnv extends EnvelopeDataSet {

    public Crickets_MainEnv() {

        /* Envelope data */

        carrierEnvCount = 1;
        modulatorEnvCount = 0;

        carrierStartingValues = new float[carrierEnvCount];
        modulatorStartingValues = new float[modulatorEnvCount];

        carrierEnvelops = new float[carrierEnvCount][3][];
        carrierReleases = new float[carrierEnvCount][3][];

        // indexed by rates, levels, scalings
        modulatorEnvelops = new float[modulatorEnvCount][3][];
        modulatorReleases = new float[modulatorEnvCount][3][];


        carrierStartingValues[0] = 0.0f;

        // Eight segments form two chirp groups; the second group peaks at 0.97 instead of 0.99,
        // and each group ends at 0.01 rather than 0.
        float[] ca0Levels = {0.85f, 0.99f, 0.0f, 0.01f,
                             0.85f, 0.97f, 0.0f, 0.01f};
        float[] ca0Timings = {0.01f, 0.30f, 0.05f, 0.36f,
                              0.01f, 0.30f, 0.05f, 0.36f};
        // Rates are derived from the start value, the levels, 44100 and the timings, which sum to
        // 0.72 per group and 1.44 overall.
        float[] ca0Rates = EnvelopeRatesMaker.makeDeltasArray(carrierStartingValues[0], ca0Levels, 44100, ca0Timings);
        float[] ca0Scalings = {0.0f, 1.5f, 0.0f, 1.5f, 0.0f, 2.25f, 0.0f, 1.5f};

        // The release is a single segment falling to 0 at a rate of -0.005.
        float[] cr0Levels = {0.0f};
        float[] cr0Rates = {-0.005f};
        float[] cr0Scalings = {0};

        carrierEnvelops[0][0] = ca0Rates;
        carrierEnvelops[0][1] = ca0Levels;
        carrierEnvelops[0][2] = ca0Scalings;

        carrierReleases[0][0] = cr0Rates;
        carrierReleases[0][1] = cr0Levels;
        carrierReleases[0][2] = cr0Scalings;

    }
}
