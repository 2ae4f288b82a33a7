package com.api;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * USB transport of the DVB-T2 family: initial opens the device, and the EndeavourT2-jni library
 * moves its frames through busTx and busRx. As in the other families, the endpoints are taken by
 * position in interface 0: 0 receives, 1 sends, 2 carries the TS.
 */
public class Bus {
	private static final int timeout = 500;
	private static UsbEndpoint rxEndpoint;
	private static UsbEndpoint txEndpoint;
	public static UsbEndpoint ep4TSRead;
	public static UsbDeviceConnection connection;

	/**
	 * Opens and claims the first attached device listed in the XML device filter resourceId
	 * (usb-device entries, vendor-id and product-id in decimal). Returns 0 on success, else 1.
	 */
	public static long initial(UsbManager manager, Context context, int resourceId) {
		ArrayList<int[]> ids = new ArrayList<int[]>();
		XmlResourceParser xr = context.getResources().getXml(resourceId);
		try {
			for (int event = xr.next(); event != XmlResourceParser.END_DOCUMENT; event = xr.next()) {
				if (event == XmlResourceParser.START_TAG && xr.getName().equals("usb-device")) {
					ids.add(new int[] { Integer.parseInt(xr.getAttributeValue(null, "vendor-id")),
							Integer.parseInt(xr.getAttributeValue(null, "product-id")) });
				}
			}
		} catch (XmlPullParserException | IOException e) {
			return 1;
		} finally {
			xr.close();
		}
		for (UsbDevice device : manager.getDeviceList().values()) {
			for (int[] id : ids) {
				if (device.getVendorId() != id[0] || device.getProductId() != id[1])
					continue;
				UsbInterface usbInterface = device.getInterface(0);
				rxEndpoint = usbInterface.getEndpoint(0);
				txEndpoint = usbInterface.getEndpoint(1);
				ep4TSRead = usbInterface.getEndpoint(2);
				connection = manager.openDevice(device);
				if (connection != null && connection.claimInterface(usbInterface, true))
					return 0;
				if (connection != null)
					connection.close();
			}
		}
		return 1;
	}

	/**
	 * Sends the low 8 bits of each int in one bulk transfer; 0 when all went out.
	 */
	public static long busTx(int devid, int[] buffer) {
		byte[] bytes = new byte[buffer.length];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) buffer[i];
		if (connection.bulkTransfer(txEndpoint, bytes, bytes.length, timeout) != bytes.length)
			return 50332160L;
		return 0;
	}

	/**
	 * Fills buffer with one bulk transfer of buffer.length bytes (0 to 255 each); 0 when all came in.
	 */
	public static long busRx(int devid, int[] buffer) {
		byte[] bytes = new byte[buffer.length];
		if (connection.bulkTransfer(rxEndpoint, bytes, bytes.length, timeout) != bytes.length)
			return 50332672L;
		for (int i = 0; i < bytes.length; i++)
			buffer[i] = bytes[i] & 0xff;
		return 0;
	}
}
