/*
 * Single-method contract for objects that can be asked to refresh.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public interface Refreshable {

    public void refresh();
}
