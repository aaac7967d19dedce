/*
 * Static factories that each allocate and fill a new lookup array. They build 1025-entry float
 * tables holding a sine, a weighted sum of odd sine harmonics, a sawtooth, a square, a pulse or
 * random values, plus 8193-entry double sine and cosine tables. The methods share only the size
 * constant and keep no state between calls.
 */
package com.priratix.pfaudio.synthParts;

public class WaveTableMaker {

    /* This class is used for certain special use cases where linearly interpolated
     * wave tables are desired.
     */
    private static final int WAVE_TABLE_SIZE = 1025;
    
    public static float[] makeSineWaveTable() {

        float[] audioData = new float[WAVE_TABLE_SIZE];
        for (int i = 0; i < audioData.length; i++) {
           audioData[i] = (float) Math.sin(2 * i * 0.0030679615757712823);
        }
        return audioData;
    }

    /**
     * Weights harmonic k (k = 1 for j = 1, 2 for j = 3, and so on) by k / jDenom, where jDenom is
     * 1 + 2 + ... + harmonics. The weights therefore add up to 1 and every entry stays within
     * -1..1; for harmonics = 3, jDenom = 6, and j = 1, 3, 5 get 1/6, 2/6 and 3/6. Zero harmonics
     * skips both loops and leaves the table all zeros.
     */
    public static float[] makeGeneratedSquareWT(int harmonics) {
    	
    	float[] audioData = new float[WAVE_TABLE_SIZE];
    	
    	float jDenom = 0;

    	int upperBound = harmonics * 2;
    	
    	for(int i = 0; i < harmonics; i++)
    		jDenom += (float)(i + 1);
    	System.out.println("JDenom:" + jDenom);   		
    	
    	// sum odd harmonics, each weighted by its position over jDenom
    	for(int j = 1; j < upperBound; j += 2) {
    		System.out.println("j/jDenom:" + j + " " + ((j+1)/2/jDenom));
    		for(int i = 0; i < WAVE_TABLE_SIZE; i++) {
    			// Accumulates into the mirrored index, so each harmonic is written into the table
    			// back to front.
    			audioData[WAVE_TABLE_SIZE - 1 - i] +=
    			(float)Math.sin(2 * j * i * 0.0030679615757712823) * ((j+1)/2/jDenom);	
    	}     	
    	}
    	return audioData;
    }    
    /*
     *  Large (8193 entry) sine table.
     */
    public static double[] makeLargeSineWT() {

        double[] audioData = new double[8193];
        for (int i = 0; i < audioData.length; i++) {
           audioData[i] = Math.sin(2.0 * i * 0.0003834951969714103);
        }
        return audioData;
    }
    
    /*
     *  Large (8193 entry) cosine table.
     */
    public static double[] makeLargeCosWT() {

        double[] audioData = new double[8193];
        for (int i = 0; i < audioData.length; i++) {
           audioData[i] = Math.cos(2.0 * i * 0.0003834951969714103);
        }
        return audioData;
    }
    
    public static float[] makeSawtoothWaveTable() {
    	
    	float[] audioData = new float[WAVE_TABLE_SIZE];
    	
    	float n = WAVE_TABLE_SIZE - 1;
    	
    	for(int i = 0; i < audioData.length; i++) {
    	 // With n = 1024, entry 0 is 1, entry 512 is 0 and entry 1024 would be -1, giving a
    	 // falling ramp.
    	 audioData[i]= (float)(2 * (n/2 - i)) / n;
    	}
    	// The last entry is overwritten with the first, so the final interpolation step ramps back
    	// up to the starting value of 1 instead of ending at -1.
    	audioData[WAVE_TABLE_SIZE - 1] = audioData[0];
    	return audioData;
     }
    
    public static float[] makeSquareWaveTable() {
    	
    	float[] audioData = new float[WAVE_TABLE_SIZE];
    	// halfway is 512, so entries 0 to 511 are 1 and entries 512 to 1023 are -1. The last entry
    	// is then reset to entry 0's value of 1.
    	int halfway = (WAVE_TABLE_SIZE - 1) / 2;
    	for(int i = 0; i < halfway; i++)
    		audioData[i] = 1f;
    	for(int i = halfway; i < WAVE_TABLE_SIZE; i++)
    		audioData[i] = -1f;
    	audioData[WAVE_TABLE_SIZE - 1] = audioData[0];
    	return audioData;  
     }
    
    public static float[] makePulseWaveTable() {
        
        float[] audioData = new float[WAVE_TABLE_SIZE];
        // Only the first 64 of the 1024 steps are high and the rest are low; as with the other
        // shapes, the closing entry copies entry 0.
        int oneEighth = 64;
        for(int i = 0; i < oneEighth; i++)
            audioData[i] = 1f;
        for(int i = oneEighth; i < WAVE_TABLE_SIZE; i++)
            audioData[i] = -1f;
        audioData[WAVE_TABLE_SIZE - 1] = audioData[0];
        return audioData;
    }
    
    public static float[] makeStaticWaveTable() {
    	
    	float[] audioData = new float[WAVE_TABLE_SIZE];
    	
    	// Fills uniform random values from -1 (inclusive) to 1 (exclusive), so each call returns a
    	// different table.
    	for(int i = 0; i < audioData.length; i++)
    	    audioData[i] = (float)(Math.random() * 2 - 1);		
    	audioData[WAVE_TABLE_SIZE - 1] = audioData[0];
    	
    	return audioData;
     }

}
