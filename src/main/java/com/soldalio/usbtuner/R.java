package com.soldalio.usbtuner;

public final class R {
}
