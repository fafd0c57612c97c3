/*
 * Integer helpers find lowest common multiples and greatest common divisors, folding lists
 * pairwise through the two-number versions, while isWholeNumber first snaps nearly round decimals
 * via closeRound.
 */
package com.garlalix.softworks.ootpscheduler

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

/**
 * Common math utilities
 */
class MathUtil {
    // Find lowest common multiple of two numbers
    public static int lcm(final int a, final int b) {
        // Dividing before multiplying keeps the product small; e.g. lcm(4, 6) = 4 * (6 / 2) = 12.
        a * (b / gcd(a, b))
    }

    // Find lowest common multiple for a list of numbers
    public static int lcm(final int... input) {
        // Needs at least one value; an empty array fails here.
        int result = input[0]
        for (int i = 1; i < input.length; i++) result = lcm(result,input[i])
        result
    }

    // Find greatest common divisor of two numbers (Euclid's algorithm)
    private static int gcd(int a, int b) {
        // E.g. gcd(12, 8) steps to (8, 4), then (4, 0), returning 4.
        while (b > 0) {
            int temp = b
            b = a % b
            a = temp
        }
        a
    }

    // Find greatest common divisor of a list of numbers
    private static int gcd(final int... input) {
        int result = input[0]
        for(int i = 1; i < input.length; i++) result = gcd(result, input[i])
        result
    }

    // We have to fudge numbers to account for floating point error. When in doubt, it's okay to aggressively round at 4 digits
    static boolean isWholeNumber(BigDecimal number) {
        number = closeRound(number)
        // Groovy's == compares BigDecimals by value, so a remainder of 0.000 still matches zero.
        return (number.remainder(BigDecimal.ONE) == BigDecimal.ZERO)
    }

    static BigDecimal closeRound(BigDecimal number) {
        // Find the individual value at 4 digits as well
        BigDecimal rounded = number.round(new MathContext(4, RoundingMode.HALF_DOWN))

        BigDecimal difference = rounded - number

        // Precision 4 counts significant digits, so 2.999999 becomes 3.000, while 12345.6 rounds
        // to 12350, differs by 4.4 and stays unchanged.
        if (difference.abs() < 0.00001) {
            number = rounded
        }

        return number
    }
}
