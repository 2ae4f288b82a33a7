/*
 * Listener that receives four int results in one onResult call.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface QuadIntListener {
    public abstract void onResult(int value1, int value2,int value3,int value4);
}
