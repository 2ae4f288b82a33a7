package com.soldalio.ctv.dexatekdvbt2wifiplayer;

import android.graphics.Bitmap;

/**
 * One recorded file: its path and name, the title of the programme, the duration text, the
 * snapshot taken when it started and, once loaded, its thumbnail.
 */
public class RecordingEntry {
    String filePath;
    String fileName;
    String title = "";
    String duration;
    String bmpPath;
    long startTime;
    Bitmap thumbnail;
}
