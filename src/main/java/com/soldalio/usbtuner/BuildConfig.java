package com.soldalio.usbtuner;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
