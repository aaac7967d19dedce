/*
 * Builds oscillator lookup tables, each holding one cycle sampled in 1024 steps plus one guard
 * entry at index 1024 that repeats the start. The guard lets a reader interpolate from index 1023
 * without wrapping. The large sine and cosine variants use 8192 steps plus a guard, stored as
 * doubles. Each call returns a new array.
 */
package com.priratix.pfaudio.synthParts;

/**
 * Contains utility functions for generating often used wave tables.
 * The last index repeats the first.
 *
 */

public class WaveTableMaker {

  private static final int WAVE_TABLE_SIZE = 1024 + 1;

  public static float[] makeSineWaveTable() {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    for (int i = 0; i < WAVE_TABLE_SIZE; i++) {
      // Computes sin(2πi/1024); for example, i = 256 gives 1.0, and i = 1024 gives sin(2π), which
      // is about 0.
      audioData[i] = (float)Math.sin(2 * i * Math.PI / 1024.0);
    }
    return audioData;
  }

  public static float[] makeSineSquaredWaveTable() {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    for (int i = 0; i < WAVE_TABLE_SIZE; i++) {
      // Uses the half angle, so sin(πi/1024)² covers one full cycle from 0 up to 1 at i = 512 and
      // back to 0.
      audioData[i] = (float)Math.sin(i * Math.PI / 1024.0);
      audioData[i] *= audioData[i];
    }
    return audioData;
  }

  /**
   * Sums odd harmonics 1, 3, … 2h-1, each weighted 1/j and divided by jDenom, the sum of those
   * weights. With harmonics = 2, jDenom = 1 + 1/3 = 4/3, so the weights are 0.75 and 0.25. With
   * zero harmonics the table stays all zero.
   */
  public static float[] makeGeneratedSquareWT(int harmonics) {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    float jDenom = 0;
    int upperBound = harmonics * 2;

    for (int i = 0; i < harmonics; i++) {
      jDenom += 1f / (2 * i + 1);
    }
    System.out.println("JDenom:" + jDenom);
    // calculate sum of harmonics
    for (int j = 1; j < upperBound; j += 2) {
      System.out.println("j/jDenom:" + j + " " + (1f / j / jDenom));
      for (int i = 0; i < WAVE_TABLE_SIZE; i++) {
        // Writing at 1024 - i gives index k the value sin(2πj(1024 - k)/1024), which equals
        // -sin(2πjk/1024), so the stored sum is the negated waveform.
        audioData[1024 - i] += ((float)Math.sin(2 * j * i * Math.PI / 1024) *
          (1f / j / jDenom));
      }
    }
    return audioData;
  }

  public static double[] makeLargeSineWT() {
    double[] audioData = new double[8193];
    for (int i = 0; i < 8193; i++) {
      audioData[i] = Math.sin(2 * i * Math.PI / 8192.0);
    }
    return audioData;
  }

  public static double[] makeLargeCosWT() {
    double[] audioData = new double[8193];
    for (int i = 0; i < 8193; i++) {
      audioData[i] = Math.cos(2 * i * Math.PI / 8192.0);
    }
    return audioData;
  }

  public static float[] makeSawtoothWaveTable() {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    float n = 1024.0f;
    for (int i = 0; i < WAVE_TABLE_SIZE; i++) {
      // (n - 2i)/n falls from 1 at i = 0 through 0 at i = 512 to -0.998 at i = 1023. The formula
      // would give -1 at the guard index, so the next line resets it to 1.
      audioData[i] = (float)(n - 2 * i) / n;
    }
    audioData[1024] = audioData[0];
    return audioData;
  }

  public static float[] makeSquareWaveTable() {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    // Entries 0 to 511 are +1 and the rest are -1; the guard entry is then reset to +1.
    int halfway = 512;
    for (int i = 0; i < halfway; i++) {
      audioData[i] = 1;
    }
    for (int i = halfway; i < WAVE_TABLE_SIZE; i++) {
      audioData[i] = -1;
    }
    audioData[1024] = audioData[0];
    return audioData;
  }

  public static float[] makePulseWaveTable() {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    // 1025 / 16 is 64 in integer division, so the first 64 entries (about 1/16 of the cycle) are
    // +1.
    for (int i = 0; i < WAVE_TABLE_SIZE / 16; i++) {
      audioData[i] = 1;
    }
    for (int i = WAVE_TABLE_SIZE / 16; i < (WAVE_TABLE_SIZE); i++) {
      audioData[i] = -1;
    }
    audioData[1024] = audioData[0];
    return audioData;
  }

  public static float[] makeStaticWaveTable() {
    float audioData[] = new float[WAVE_TABLE_SIZE];
    for (int i = 0; i < WAVE_TABLE_SIZE; i++) {
      // Fills with uniform values in [-1, 1), so each call produces a different table.
      audioData[i] = (float)(Math.random() * 2.0 - 1.0);
    }
    audioData[1024] = audioData[0];
    return audioData;
  }

}
