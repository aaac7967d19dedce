/*
 * Supplies a long-decay variant of the HexaraChime envelope data: one carrier and one modulator
 * envelope, each with three segments (rise, fall to a sustain level, slow decay). Each also has a
 * one-segment release to zero.
 */
package com.priratix.pfaudio.synthesizers.envelopes;

import com.priratix.pfaudio.synthParts.EnvelopeDataSet;

public class HexaraChime_LongEnv extends EnvelopeDataSet {

    public HexaraChime_LongEnv() {

        /* Envelope data */

        carrierEnvCount = 1;
        modulatorEnvCount = 1;

        carrierStartingValues = new float[carrierEnvCount];
        modulatorStartingValues = new float[modulatorEnvCount];

        carrierEnvelops = new float[carrierEnvCount][3][];
        carrierReleases = new float[carrierEnvCount][3][];

        // indexed by rates, levels, scalings
        modulatorEnvelops = new float[modulatorEnvCount][3][];
        modulatorReleases = new float[modulatorEnvCount][3][];


        carrierStartingValues[0] = 0.0f;

        modulatorStartingValues[0] = 0;

        float[] ca0Levels = {1.0f, 0.95f, 0.0f};
        // Rates are signed by direction: positive to rise from 0 to 1.0, negative to fall. The
        // final -5.0E-7 is half the slope used in HexaraChime_MainEnv, so this decay lasts longer.
        float[] ca0Rates = {0.005f, -2.0E-4f, -5.0E-7f};
        float[] ca0Scalings = {0.0f, 0.0f, 0.001f};

        float[] ma0Levels = {1.0f, 0.92f, 0.7f};
        float[] ma0Rates = {0.005f, -5.0E-5f, -5.0E-7f};
        // Unlike the main variant, the modulator's last segment gets a 0.001 scaling, like the
        // carrier's.
        float[] ma0Scalings = {0.0f, 0.0f, 0.001f};


        float[] cr0Rates = {-2.0E-5f};
        float[] cr0Levels = {0.0f};
        float[] cr0Scalings = {0};

        // The modulator release uses half the carrier's slope (-1.0E-5 against -2.0E-5), so the
        // modulator fades more slowly than the carrier.
        float[] mr0Rates = {-1.0E-5f};
        float[] mr0Levels = {0.0f};
        float[] mr0Scalings = {0};

        carrierEnvelops[0][0] = ca0Rates;
        carrierEnvelops[0][1] = ca0Levels;
        carrierEnvelops[0][2] = ca0Scalings;

        modulatorEnvelops[0][0] = ma0Rates;
        modulatorEnvelops[0][1] = ma0Levels;
        modulatorEnvelops[0][2] = ma0Scalings;

        carrierReleases[0][0] = cr0Rates;
        carrierReleases[0][1] = cr0Levels;
        carrierReleases[0][2] = cr0Scalings;

        modulatorReleases[0][0] = mr0Rates;
        modulatorReleases[0][1] = mr0Levels;
        modulatorReleases[0][2] = mr0Scalings;

    }
}
