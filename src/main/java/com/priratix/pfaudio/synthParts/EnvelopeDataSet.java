/*
 * Stores envelope data for each carrier and each modulator operator: a starting value, a main
 * envelope and a release envelope. Each envelope is a [rates, levels, scalings] triple of float
 * vectors. The accessors read or replace one operator's entry by index and store or return the
 * array reference itself. No array is allocated in this class, so a subclass must create the
 * arrays and set both counts before any accessor or toString is used.
 */
package com.priratix.pfaudio.synthParts;

import java.text.DecimalFormat;

/**
 * Model and stubs for management of envelope data.
 *
 *  This class is just a model for other classes. It does not have
 *  validation.
 */
public abstract class EnvelopeDataSet {

	/**
	 * Holds one value per operator, indexed like the first dimension of the envelope arrays;
	 * toString reads indices 0 to carrierEnvCount - 1.
	 */
	protected float [] carrierStartingValues;		 // can be vector
	protected float [] modulatorStartingValues;  // can be vector

	/**
	 *
	 * Carrier envelopes. Index of first dimension indicates
	 * operator (carrier). Second dimension is envelope component.
	 *
	 * [op][0] is the vector of rates
	 *
	 * [op][1] is the vector of levels
	 *
	 * [op][2] is the vector of scalings
	 */
	protected float [][][] carrierEnvelops;

	/**
	 *
	 * See notes for carrierEnvelops.
	 */
	protected float [][][] modulatorEnvelops;

	/**
	 * Uses the same [op][component][stage] layout as carrierEnvelops, with rates at index 0,
	 * levels at 1 and scalings at 2. toString expects one entry for each counted operator.
	 */
	protected float [][][] carrierReleases;
	protected float [][][] modulatorReleases;

	/**
	 * These counts bound every loop in toString. A count larger than its arrays makes toString
	 * throw ArrayIndexOutOfBoundsException, and a null entry below the count makes it throw
	 * NullPointerException.
	 */
	public int carrierEnvCount;
	public int modulatorEnvCount;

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
	 * Returns the stored array itself, so a caller that edits it also changes this data set.
	 */
	public float[][] getCarrierEnvelope(int ithOp) {
		return carrierEnvelops[ithOp];
	}

	/**
	 * Stores the caller's array without copying it, so later edits by the caller show up here.
	 */
	public void setCarrierEnvelope(int ithOp, float[][] completeEnvelope) {
		carrierEnvelops[ithOp] = completeEnvelope;
	}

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

	@Override
	public String toString() {

		// Prints plain decimals with up to 11 fraction digits. For example, a rate of 0.00001
		// prints as "0.00001" rather than Float.toString's "1.0E-5".
		DecimalFormat floatFormatter = new DecimalFormat("0.###########");
		StringBuilder strb = new StringBuilder();
		// Starts with Object's identity text, which is the class name and hash code.
		strb.append(super.toString());
		strb.append("\nCarrier count: " + carrierEnvCount);

		for (int j = 0; j < carrierEnvCount; j++) {

			strb.append("\n\tC[" + j + "]StartingLevel: " + carrierStartingValues[j]);

			// The stage count comes from the rates vector, so the levels and scalings vectors must
			// be at least this long.
			int stages = carrierEnvelops[j][0].length;

			strb.append("\n\tC[" + j + "]Levels:");
			for (int i = 0; i < stages; i++) {
				// Levels print before rates even though rates are stored first, at index 0.
				strb.append("\t" + carrierEnvelops[j][1][i]);
			}

			strb.append("\n\tC[" + j + "]Rates:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + floatFormatter.format(carrierEnvelops[j][0][i]));
			}

			strb.append("\n\tC[" + j + "]Scalings:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + carrierEnvelops[j][2][i]);
			}
			strb.append("\n");

		}

		// Loops over carrierEnvCount, so a release envelope must exist for every carrier that has
		// a main envelope.
		strb.append("\nCarrier Releases");
		for (int j = 0; j < carrierEnvCount; j++) {
			int stages = carrierReleases[j][0].length;

			strb.append("\n\tCR[" + j + "]Levels:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + carrierReleases[j][1][i]);
			}

			strb.append("\n\tCR[" + j + "]Rates:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + floatFormatter.format(carrierReleases[j][0][i]));
			}

			strb.append("\n\tCR[" + j + "]Scalings:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + carrierReleases[j][2][i]);
			}
			strb.append("\n");
		}

		strb.append("\nModulator count: " + modulatorEnvCount);
		for (int j = 0; j < modulatorEnvCount; j++) {
			// As with carriers, the stage count comes from the rates vector at index 0.
			int stages = modulatorEnvelops[j][0].length;

			strb.append("\n\tM[" + j + "]StartingLevel: " + modulatorStartingValues[j]);

			strb.append("\n\tM[" + j + "]Levels:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + modulatorEnvelops[j][1][i]);
			}

			strb.append("\n\tM[" + j + "]Rates:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + floatFormatter.format(modulatorEnvelops[j][0][i]));
			}

			strb.append("\n\tM[" + j + "]Scalings:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + modulatorEnvelops[j][2][i]);
			}
			strb.append("\n");

		}

		// Loops over modulatorEnvCount, so each counted modulator also needs a release envelope.
		strb.append("\nModulator Releases");
		for (int j = 0; j < modulatorEnvCount; j++) {
			int stages = modulatorReleases[j][0].length;

			strb.append("\n\tMR[" + j + "]Levels:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + modulatorReleases[j][1][i]);
			}

			strb.append("\n\tMR[" + j + "]Rates:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + floatFormatter.format(modulatorReleases[j][0][i]));
			}

			strb.append("\n\tMR[" + j + "]Scalings:");
			for (int i = 0; i < stages; i++) {
				strb.append("\t" + modulatorReleases[j][2][i]);
			}
			strb.append("\n");

		}

		return strb.toString();
	}

}
