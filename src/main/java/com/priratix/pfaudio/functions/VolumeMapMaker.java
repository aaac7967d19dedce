package com.priratix.pfaudio.functions;

public class VolumeMapMaker {

    /**
     * 257 entries over a divisor of 255 put x at 1.0 on index 255, with index 256 one step past.
     * This matches VolumeMap's length - 2 scaling.
     */
    private static final int VOLUME_MAP_SIZE = 257;
    
    /**
     * returns a 257 element array linearly ramping valued 0 to 1
     * @return linear array
     */
    public static float[] makeLinearVolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            // Entry 255 is 1.0 and entry 256 is 256/255, about 1.0039.
            audioData[i] = (float) (i / denominator);
        }
        return audioData;
    }
    
    /**
     * returns a ramp of 1 - cos, rising slowly at the beginning
     * and quickly toward the end, from 0 to 1
     * @return array of cosine function ramp
     */
    public static float[] makeReverseCosVolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            // 1 - cos(i*pi/510): entry 255 is exactly 1 and entry 256 a hair above.
            audioData[i] = 1 - (float) Math.cos(i * Math.PI / (2 * denominator));
        }
        return audioData;
    }

    public static float[] makeSinPanMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            // Peaks at 1 on entry 255; entry 256 falls slightly back under 1 because sine passes
            // its maximum.
            audioData[i] = (float) (Math.sin(i * Math.PI / (2 * denominator)));
        }
        return audioData;
    }


    public static float[] makeExp2VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            // 2^x - 1 already spans 0 to 1 over x in [0, 1], so no rescale is needed.
            audioData[i] = (float) Math.pow(2, x) - 1F;
        }
        return audioData;
    }

    public static float[] makeExp10VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            // Dividing by 9 makes x = 1 give exactly 1.
            audioData[i] = (float) ((Math.pow(10, x) - 1.) / 9.);
        }
        return audioData;
    }

    public static float[] makeExp20VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            // Dividing by 19 makes x = 1 give exactly 1.
            audioData[i] = (float) ((Math.pow(20, x) - 1.) / 19.);
        }
        return audioData;
    }

    /**
     * returns an array weighted by squared i, so that top values scale with 1^2 to 0^2
     * @return squared contour to 1
     */
    public static float[] makeX2VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, 2);
        }
        return audioData;
    }

    /**
     * returns an array weighted by cubed i, so that top values scale with 1^3 to 0^3
     * @return cubed contour to 1
     */
    public static float[] makeX3VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, 3);
        }
        return audioData;
    }

    /**
     * returns an array weighted by i^4, so that top values scale with 1^4 to 0^4
     * @return i^4 contour to 1
     */
    public static float[] makeX4VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, 4);
        }
        return audioData;
    }

    /**
     * returns an array of 1 - (1 - x)^4, rising quickly at first and levelling off toward 1
     * @return inverse x^4 contour to 1
     */
    public static float[] makeInverseX4VolMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            // x runs from 1 down to 0 at entry 255 and to -1/255 at entry 256. The even power
            // keeps it positive, so the last entry sits just under 1.
            double x = (denominator - i) / denominator;
            audioData[i] = 1 - ((float) Math.pow(x, 4));
        }
        return audioData;
    }

    /**
     * returns an array weighted by x^5, so that top values scale with 1^5 to 0^5
     * @return x^5 contour
     */
    public static float[] makeX5VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, 5);
        }
        return audioData;
    }

    /**
     * returns an array weighted by x^6, so that top values scale with 1^6 to 0^6
     * @return x^6 contour
     */
    public static float[] makeX6VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, 6);
        }
        return audioData;
    }

    /**
     * returns an array weighted by x^7, so that top values scale with 1^7 to 0^7
     * @return x^7 contour
     */
    public static float[] makeX7VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, 7);
        }
        return audioData;
    }

    /**
     * returns an array weighted by x^10, so that top values scale with 1^10 to 0^10
     * @return x^10 contour
     */
    public static float[] makeX10VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            // Past x = 1 the power grows the overshoot: entry 256 is (256/255)^10, about 1.040.
            audioData[i] = (float) Math.pow(x, 10);
        }
        return audioData;
    }

    /**
     * returns a contour of (3*x^2 - 2*x^3), a smooth s-shaped ease in and out from 0 to 1
     * @return s-shaped curve on a [0, 1] input
     */
    public static float[] makeIans3223VolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            // Slope is zero at both ends; entry 256 dips just below 1 because the curve turns down
            // past x = 1.
            audioData[i] = (float) ((3.*x*x) - (2.*x*x*x));
        }
        return audioData;
    }


    public static float[] makeProportionalVolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double denominator = VOLUME_MAP_SIZE - 2;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            double x = i / denominator;
            audioData[i] = (float) Math.pow(x, Math.E);
        }
        return audioData;
    }

    /**
     * returns 2^(octaves * x) for x ramping from 0 to just over 1
     * @param octaves the number of octaves spanned
     * @return the array of frequency factors
     */
    public static float[] makeOctaveMap(int octaves) {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        // Index 0 gives 1 and index 255 gives 2^octaves, e.g. 8 for octaves 3.
        double factor = octaves / (double)(VOLUME_MAP_SIZE - 2);
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            audioData[i] = (float) Math.pow(2, (float) (i * factor));
        }
        return audioData;
    }

    /**
     * returns a linear ramp from 0 to maxValue
     * @param maxValue the value of the last element
     * @return the linear mapping
     */
    public static float[] makeLinearMap(int maxValue){
        float[] audioData = new float[VOLUME_MAP_SIZE];
        // Divides by 256 rather than 255, so entry 256 equals maxValue and VolumeMap.get(1.0)
        // returns maxValue*255/256.
        float factor = maxValue / (VOLUME_MAP_SIZE - 1.0f);
        for (int i = 0; i < VOLUME_MAP_SIZE; i++) {
            audioData[i] = i * factor;
        }
        return audioData;
    }

    public static float[] makeSimplexNoiseVolumeMap() {
        float[] audioData = new float[VOLUME_MAP_SIZE];
        double upperPow = 11.;
        double denominator = VOLUME_MAP_SIZE + 30.;
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
                // The exponent runs from 11 down to about 1.19 at entry 256 over a divisor of 287.
                // Values go from 2^-11, about 0.00049, to about 0.44 and never reach 1.
                double x = upperPow - upperPow * i / denominator;
                audioData[i] = (float) Math.pow(2, -x);
        }
        return audioData;
    }

    public static float[] makeShepardToneMap(int octaves) {
        VolumeMap volMap = new VolumeMap(VolumeMapMaker.makeExp2VolumeMap());
        float[] audioData = new float[VOLUME_MAP_SIZE];
        for (int i=0; i < VOLUME_MAP_SIZE; i++) {
            audioData[i] = 1f;
        }
        // last element is set smaller to prevent doubling up with 0
        audioData[VOLUME_MAP_SIZE - 1] = 0f;
        // octaves 4 gives n 64: entries 0..63 rise along the exp2 curve from 0 to about 0.978,
        // entries 255..192 mirror them, and 1 remains between. octaves 0 throws
        // ArithmeticException, and the two ramps stay apart only for octaves of 2 or more.
        int n = (VOLUME_MAP_SIZE - 1) / octaves;  // length of each fade ramp
        double incr = 1. / n;
        for (int i=0; i < n; i++) {
            audioData[i] = volMap.get(i * incr);
            // The mirror starts at index 255, so the final 0 at 256 is never overwritten.
            audioData[VOLUME_MAP_SIZE - (i + 2)] = audioData[i];
        }
        return audioData;
    }
}
