/*
 * Holds two public, mutable ints, first and second, set by the constructor.
 */
package com.syvorix;

public class Point2 {
    public int first = 0;
    public int second = 0;

    public Point2(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
