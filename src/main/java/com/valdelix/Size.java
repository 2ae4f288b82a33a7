package com.valdelix;

public class Size {
    public int width = 0;
    public int height = 0;

    /**
     * Package-private, so only com.valdelix classes can construct a Size.
     */
    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
