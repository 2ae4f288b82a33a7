package com.syvorix;

public class FrequencyPair {
    public int first;
    public int second;
    /**
     * Package-private, so only classes in com.syvorix can construct one.
     */
    FrequencyPair(int first, int second){
        this.first = first;
        this.second = second;
    }
}
