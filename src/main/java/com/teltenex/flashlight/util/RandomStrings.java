/*
 * Builds random strings of letters and digits, or of digits only, from one shared SecureRandom.
 */
package com.teltenex.flashlight.util;

import java.security.SecureRandom;

public class RandomStrings {
    public static SecureRandom random = new SecureRandom();
    /**
     * Each position first picks letter or digit with even odds. A letter then picks upper case
     * (65, 'A') or lower case (97, 'a') evenly and adds 0 to 25, so digits make up about half the
     * output, not 10 in 62. A count of 0 or less gives an empty string.
     */
    public static String randomAlphanumeric(int count) {
        StringBuilder builder = new StringBuilder();

        for (int n = 0; n < count; n++) {
            boolean letter = (random.nextInt(2) % 2 == 0);
            if (letter) {
                int base = (random.nextInt(2) % 2 == 0) ? 65 : 97;
                builder.append((char)(base + random.nextInt(26)));
            } else {
                builder.append(Integer.toString(random.nextInt(10)));
            }
        }

        return builder.toString();
    }

    public static String randomDigits(int count) {
        StringBuilder builder = new StringBuilder();

        for (int n = 0; n < count; n++) {
            builder.append(Integer.toString(random.nextInt(10)));
        }

        return builder.toString();
    }

    /**
     * Prints one 5-character alphanumeric sample to standard output; args is never read.
     */
    public static void printSample(String[] args) {
        System.out.println(randomAlphanumeric(5));
    }
}
