/*
 * Holds mutable horizontal and vertical integer counts set by its constructor.
 */
package com.valdelix;

public class Resolution {
    public int horizontal = 0;
    public int vertical = 0;

    public Resolution(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
