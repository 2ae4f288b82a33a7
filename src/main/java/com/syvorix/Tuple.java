package com.syvorix;

public class Tuple {
    public int first;
    public int second;
    /**
     * Package-private, so only classes in com.syvorix can construct one.
     */
    Tuple(int first, int second){
        this.first = first;
        this.second = second;
    }
}
