/*
 * A plain record of one channel's list index, display name, highlight flag and the EpgDataSource
 * that created it.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

public class Channel
{
    public String name;
    public int index;
    public boolean highlighted;
    final EpgDataSource owner;
    
    public Channel(EpgDataSource owner, int index, String name, boolean highlighted)
    {
    	this.owner = owner;
        this.index = index;
        this.name = name;
        this.highlighted = highlighted;
    }
};
