/*
 * Holds a mutable pair of public ints, first and second, without any checks.
 */
package com.syvorix;

public class Range {
    public int first;
    public int second;

    public Range(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
