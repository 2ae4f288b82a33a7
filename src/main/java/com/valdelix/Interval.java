/*
 * Holds a mutable pair of integer bounds, start and end.
 */
package com.valdelix;

public class Interval {
    public int start = 0;
    public int end = 0;

    public Interval(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
