/*
 * Returns a random int between min and max inclusive, e.g. 1 to 3.
 */
package com.garvovan.weather.d;

import java.util.Random;

public class RandomUtils {
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }
}
