package com.dorlera.exam.geck.util;

import java.util.Random;

/**
 * Math utilities that are not in the standard library.
 */
public class MathUtils {

    private MathUtils(){

    }

    /**
     * Produces an approximate normal distribution by summing twelve uniform deviates.
     * @param rand A Random object.
     * @param mean Mean of the desired distribution.
     * @param stddev Standard deviation of the desired distribution.
     * @return A Gaussian random deviate with the specified broadness and centered at the desired mean.
     */
    public static double nextCentral(Random rand, double mean, double stddev) {
        double sum = 0;

        // Each uniform deviate has mean 1/2 and variance 1/12. Twelve of them sum to mean 6 and
        // variance 1, so subtracting 6 gives roughly a standard normal bounded by -6 and 6. For
        // example, mean 50 and stddev 5 always gives a value between 20 and 80.
        for (int j = 0; j < 12; j++) {
            sum += rand.nextDouble();
        }
        sum -= 6;
        return stddev * sum + mean;
    }

}
