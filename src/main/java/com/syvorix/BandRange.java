/*
 * Mutable pair of public ints, both set by the constructor.
 */
package com.syvorix;

public class BandRange {
    public int first;
    public int second;

    public BandRange(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
