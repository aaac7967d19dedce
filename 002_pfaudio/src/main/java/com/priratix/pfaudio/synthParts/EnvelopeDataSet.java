package com.priratix.pfaudio.synthParts;

/**
 * Per-operator envelope data. Subclasses allocate the arrays, each sized by carrierEnvCount or
 * modulatorEnvCount, and ithOp runs from 0 to that count minus one.
 */
public abstract class EnvelopeDataSet {
	public int carrierEnvCount;   // how many carrier envelops
	public int modulatorEnvCount; // how many modulator envelops
	// default/base envelop values
	protected float[] carrierStartingValues;
	protected float[] modulatorStartingValues;
	/**
	 * Each operator's entry is a float[3][] of deltas, levels and rate scalings, in the order
	 * Envelope(float[][]) reads them.
	 */
	protected float[][][] carrierEnvelops;
	protected float[][][] modulatorEnvelops;
	/**
	 * Release envelopes use the same layout and replace the main ones when a note is released.
	 */
	protected float[][][] carrierReleases;
	protected float[][][] modulatorReleases;

	public float getCarrierStartingValue(int ithOp) {
		return carrierStartingValues[ithOp];
	}
	
	public void setCarrierStartingValue(int ithOp, float value) {
		carrierStartingValues[ithOp] = value;
	}

	public float getModulatorStartingValue(int ithOp) {
		return modulatorStartingValues[ithOp];
	}
	
	public void setModulatorStartingvalue(int ithOp, float value) {
		modulatorStartingValues[ithOp] = value;
	}

	/**
	 * 2d float array that holds:
	 *         1. an envelope-data type (deltas, levels, rate scalings)
	 *
	 *             2. indexed points of data relating to envelope stages
	 *
	 * @param ithOp to which operator the envelop applies
	 * @return a 2d float array containing envelope data
	 */
	public float[][] getCarrierEnvelope(int ithOp) {
		return carrierEnvelops[ithOp];
	}

	public void setCarrierEnvelope(int ithOp, float[][] completeEnvelope) {
		// Stores the given array itself, so later changes to it show in envelopes built from it.
		carrierEnvelops[ithOp] = completeEnvelope;
	}	
	
	/**
	 * 2d float array that holds:
	 *         1. an envelope-data type (deltas, levels, rate scalings)
	 *
	 *             2. indexed points of data relating to envelope stages
	 *
	 * @param ithOp to which operator the envelop applies
	 * @return a 2d float array containing envelope data
	 */
	public float[][] getModulatorEnvelope(int ithOp) {
		return modulatorEnvelops[ithOp];
	}

	public void setModulatorEnvelope(int ithOp, float[][] completeEnvelope) {
		modulatorEnvelops[ithOp] = completeEnvelope;
	}

	public float[][] getCarrierReleaseEnvelope(int ithOp) {
		return carrierReleases[ithOp];
	}

	public void setCarrierReleaseEnvelope(int ithOp, float[][] completeEnvelope) {
		carrierReleases[ithOp] = completeEnvelope;
	}

	public float[][] getModulatorReleaseEnvelope(int ithOp) {
		return modulatorReleases[ithOp];
	}

	public void setModulatorReleaseEnvelope(int ithOp, float[][] completeEnvelope) {
		modulatorReleases[ithOp] = completeEnvelope;
	}
}
