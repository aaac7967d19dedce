/*
 * Builds 257-entry float curves for VolumeMap, each mapping a control position to a gain. Most
 * makers divide the index by 255, so x runs from 0 at entry 0 to 1 at entry 255, and entry 256
 * holds the curve just past 1. VolumeMap scales its input by the array length minus 2, so an input
 * of 1 lands on entry 255 and reads entry 256 only with zero weight. The octave, noise and Shepard
 * makers build other shapes, and the Shepard map reads its ramps back through a VolumeMap built
 * from the exponential-2 curve.
 */
package com.priratix.pfaudio.synthParts;

public class VolumeMapMaker {

    private static final int VOLUME_MAP_SIZE = 257;
    public static float[] makeLinearVolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		// Entry 255 is exactly 1, and entry 256 is 256/255, about 1.004.
    		audioData[i] = (float)(i / denominator);
    	}
    	return audioData;
    }
    
    public static float[] makeReverseCosVolumeMap() {
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	double denominator= VOLUME_MAP_SIZE-2;
    	for (int i = 0; i < audioData.length; i++) {
    		// Inverted quarter cosine: it is 0 at entry 0, rises slowly at first and reaches 1 at
    		// entry 255.
    		audioData[i] = 1 - (float)Math.cos((i * Math.PI)/(2*denominator));
    	}
    	return audioData;
    }
    
    public static float[] makeSinPanMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator = VOLUME_MAP_SIZE-2;
    	
    	for (int i = 0; i < audioData.length; i++) {
    		// Quarter sine: it rises fastest at the start and flattens out as it reaches 1 at
    		// entry 255.
    		audioData[i] = (float)Math.sin((i * Math.PI)/(2*denominator));
    		
System.out.println("i:" + i + " f(i):" + audioData[i]);
    	}
    	return audioData;
    }
    
    public static float[] makeExp2VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
    		// Subtracting 1 shifts 2^x, which runs from 1 to 2, down to a range of 0 to 1.
    		audioData[i] = (float)Math.pow(2, x) - 1;
    	}
    	return audioData;
    }   
    
    public static float[] makeExp10VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            // Dividing 10^x - 1 by 9 rescales it to 0 at x = 0 and 1 at x = 1; x = 0.5 gives about
            // 0.24.
            audioData[i] = (float)((Math.pow(10, x) - 1) / 9.0);
    	}
    	return audioData;
    }   
    
    public static float[] makeExp20VolumeMap() {
        
        float[] audioData = new float[VOLUME_MAP_SIZE];
        
        double denominator= VOLUME_MAP_SIZE-2;

        for (int i = 0; i < audioData.length; i++) {
            double x = i / denominator;
            // Applies the same normalization with base 20, where 19 is 20 - 1, so x = 1 gives 1; x
            // = 0.5 gives about 0.18.
            audioData[i] = (float)((Math.pow(20, x) - 1) / 19.0);
        }
        return audioData;
    }       
    
    public static float[] makeX2VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;
    	
    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            // In this and the following power makers, a higher exponent lowers the middle of the
            // curve. At x = 0.5 this gives 0.25, a cube gives 0.125 and the tenth power gives
            // about 0.001.
            audioData[i] = (float)Math.pow(x, 2);
    	}
     	return audioData;
    }       
    
    public static float[] makeX3VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;
    	    	
    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            audioData[i] = (float)Math.pow(x, 3);
    	}
     	return audioData;
    }       
    
    public static float[] makeX4VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;
    	    	
    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            audioData[i] = (float)Math.pow(x, 4);
    	}
     	return audioData;
    }       
    
    public static float[] makeInverseX4VolMap() {
        
        float[] audioData = new float[VOLUME_MAP_SIZE];
        
        double denominator= VOLUME_MAP_SIZE-2;
        
        for (int i = 0; i < audioData.length; i++) {
            // Mirrors the fourth-power curve: x counts down from 1 at entry 0 to 0 at entry 255,
            // so the result rises quickly from 0 and levels off at 1. Entry 256 gives x = -1/255,
            // whose fourth power is tiny, so that entry is 1 to float precision.
            double x = (denominator - i) / denominator;
            audioData[i] = 1 - (float)Math.pow(x, 4);
        }
        return audioData;
    }       
    
    public static float[] makeX5VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            audioData[i] = (float)Math.pow(x, 5);
    	}
     	return audioData;
    }       
    
    public static float[] makeX6VolumeMap() {
      	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
     	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            audioData[i] = (float)Math.pow(x, 6);
    	}
     	return audioData;
    }       
    
    public static float[] makeX7VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            audioData[i] = (float)Math.pow(x, 7);
    	}
     	return audioData;
    }       
    
    public static float[] makeX10VolumeMap() {
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            audioData[i] = (float)Math.pow(x, 10);
    	}
     	return audioData;
    }       
    
    public static float[] makeIans3223VolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	double denominator= VOLUME_MAP_SIZE-2;

    	for (int i = 0; i < audioData.length; i++) {
    		double x = i / denominator;
            // 3x² - 2x³ is 0 at x = 0, 0.5 at x = 0.5 and 1 at x = 1, and its slope is flat at
            // both ends.
            audioData[i] = (float)(3*x*x-2*x*x*x);
    	}
     	return audioData;
    }       
    public static float[] makeProportionalVolumeMap() {
       
        float[] audioData = new float[VOLUME_MAP_SIZE];
        
        double denominator= VOLUME_MAP_SIZE-2;

        for (int i = 0; i < audioData.length; i++) {
            double x = i / denominator;
            // An exponent of e (about 2.718) places this curve between the square and the cube; x
            // = 0.5 gives about 0.15.
            audioData[i] = (float)Math.pow(x, Math.E);
        }
        return audioData;
    }
    
    /*  ** experimental, parameter controls number of octaves spanned by
     * the volume curve
     */
    public static float[] makeOctaveMap(int octaves) {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        // Dividing by 255 makes entry 0 equal to 2^0 = 1 and entry 255 equal to 2^octaves; with
        // octaves = 3 that end value is 8. The curve is not scaled to end at 1, so its gains
        // exceed 1 for any positive octaves.
        double factor = octaves/(double)255.0;
        for(int i = 0; i < audioData.length; i++)
            audioData[i] = (float)Math.pow(2, (float)(i*factor) );
        return audioData;
    }
    
    public static float[] makeSimplexNoiseVolumeMap() {
    	
    	float[] audioData = new float[VOLUME_MAP_SIZE];
    	
    	// The denominator is 287, not 255, so x falls from 11 at entry 0 to about 1.19 at entry
    	// 256. The map therefore rises from 2^-11, about 0.0005, to about 0.44 and never reaches
    	// 1.
    	double denominator= VOLUME_MAP_SIZE+30;

    	for (int i = 0; i < audioData.length; i++) {
    		
    		double x = 11-11*i/denominator;
    		audioData[i] = (float)Math.pow(2, -x);
    	}
    	return audioData;
    }       
     
    public static float[] makeShepardToneMap(int octaves) {
        // Ramp values come from the exponential-2 curve read through VolumeMap, so they start at 0
        // and stay below 1.
        VolumeMap volMap = new VolumeMap(makeExp2VolumeMap());
        float[] audioData = new float[VOLUME_MAP_SIZE];
        for(int i = 0; i < audioData.length; i++)
            audioData[i] = 1.0f;
        audioData[VOLUME_MAP_SIZE-1] = 0;
        // n entries make one ramp. With octaves = 4, n = 64 and incr = 1/64, so entries 0 to 63
        // rise along the curve, entries 192 to 255 mirror them down to 0, and everything between
        // stays 1. An octaves value of 0 throws ArithmeticException, and any value above 256 gives
        // n = 0, which skips the ramps.
        int n = (VOLUME_MAP_SIZE-1)/octaves;
        double incr = (1/(double)n);
        // ramp up at the start and mirror the ramp down at the end
        for(int i = 0; i < n; i++) {
            audioData[i] = volMap.get(i * incr);
            audioData[VOLUME_MAP_SIZE-1 - (i+1)] = audioData[i];
        }
        return audioData;
    }
    
    public static void main(String[] args) {
        // Builds one map and discards it; nothing is printed or kept.
        makeInverseX4VolMap();
    }

}
