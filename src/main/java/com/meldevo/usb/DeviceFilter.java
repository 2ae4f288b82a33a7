/*
 * Pairs a supported USB vendor ID and product ID with the driver that created the pair.
 */
package com.meldevo.usb;

class DeviceFilter {
    public int vendorId;
    public int productId;

    final UsbDriver mOwner;

    public DeviceFilter(UsbDriver xOwner, int vid, int pid) {
        mOwner = xOwner;
        vendorId = vid;
        productId = pid;
    }
}
