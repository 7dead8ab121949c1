/*
 * Returns a descending copy of the given positions. The caller's array is not changed.
 */
package com.jalsanex.bank.utils;

import java.util.Arrays;

public class ArrUtils {
    /**
     * Orders positions from the highest down, so that removing them one by one from a list
     * removes the rows chosen: a removal shifts only the rows after it.
     */
    public static int[] sort(int[] arr) {
        int[] sorted = arr.clone();
        Arrays.sort(sorted);
        // Reverses the ascending result in place: [3,1,2] sorts to [1,2,3], length/2 gives one
        // swap, and the result is [3,2,1].
        for (int i = 0; i < sorted.length / 2; i++) {
            int t = sorted[i];
            sorted[i] = sorted[sorted.length - 1 - i];
            sorted[sorted.length - 1 - i] = t;
        }
        return sorted;
    }
}
