/*
 * Receives the loaded list of channel services, as EpgRequest delivers after its background load.
 */
package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import java.util.ArrayList;

public interface ServiceListListener {
    public abstract void onServicesLoaded(ArrayList<ChannelInfo> serviceInfos);

}
