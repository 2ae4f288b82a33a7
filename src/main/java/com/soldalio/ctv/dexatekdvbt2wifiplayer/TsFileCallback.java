package com.soldalio.ctv.dexatekdvbt2wifiplayer;

/**
 * Token of one thumbnail request: ThumbnailLoader hands it to MainActivity.openTsFile and waits on
 * it; MainActivity notifies it when the thumbnail session has finished with the file.
 */
class TsFileCallback {
}
