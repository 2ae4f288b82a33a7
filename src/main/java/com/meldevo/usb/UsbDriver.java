/*
 * Talks to one USB device through bulk endpoints using small framed packets. The constructor picks
 * the first attached device whose vendor and product IDs appear in an XML resource, opens it and
 * claims interface 0. The public methods then build frames on that connection: slot 0 holds the
 * frame length minus one, slots 1 and 2 a two-byte header, slot 3 a sequence number, then the
 * payload, then a 16-bit checksum added by appendChecksum. transmit sends a frame, and receive
 * reads a fixed-length reply that verifyChecksum checks and turns into a status code. The public
 * methods are synchronized because they share the sequence counter and the connection, and
 * connection must be non-null by the time a USB transfer is made.
 */
package com.meldevo.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Xml;

import com.valdelix.ToastHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;

public class UsbDriver {
    /**
     * Timeout in milliseconds for every bulk transfer in transmit and receive.
     */
    private final int timeout = 500;
    /**
     * Largest frame in bytes that the size checks accept; writeBlocks fills each full frame to
     * exactly this size, 4 + 57 + 2.
     */
    private final int packetSize = 63;

    /**
     * Written into slot 3 of every outgoing frame and incremented each time; it is never reset
     * here, and only its low 8 bits reach the wire because transmit casts to byte.
     */
    private int sequence = 0;

    /**
     * Set by position in interface 0 during findDevice: index 0 receives, index 1 transmits, index
     * 2 is the interrupt endpoint.
     */
    private UsbEndpoint txEndpoint;
    private UsbEndpoint rxEndpoint;
    public UsbEndpoint interruptEndpoint;

    /**
     * Stays null if findDevice opens and claims no device; transmit and receive dereference it.
     */
    public UsbDeviceConnection connection = null;

    /**
     * The boolean from findDevice is discarded, so callers learn of failure only because
     * connection stays null, plus the toast findDevice shows.
     */
    public UsbDriver(UsbManager usbManager, Context context, int resourceId) {
        findDevice(usbManager, context, resourceId);
    }

    /**
     * Adds retLength to cmd and arg, each shifted left 12 bits. Callers put value >> 8 in slot 1
     * and the full value in slot 2, which is cut to its low byte when sent. Example:
     * encodeHeader(35, 0, 1) = 35 + 4096 = 4131, so slot 1 = 16 and slot 2 sends 0x23.
     */
    private int encodeHeader(int retLength, int cmd, int arg) {
        int header;

        header = retLength;
        header += (cmd << 12);
        header += (arg << 12);

        return header;
    }

    /**
     * pLength[0] is the count n of filled slots including slot 0. Slots 1..n-1 are summed as
     * big-endian 16-bit words, and an odd last byte counts as a high byte with a zero low byte.
     * The sum is complemented, cut to 16 bits and stored high then low at slots n and n+1. Slot 0
     * becomes n+1 and pLength grows by 2, so message needs room for n+2 slots. Example: n = 4 with
     * bytes 0, 35, 0 gives sum 35, checksum 0xFFDC, slot 0 = 5 and a 6-byte frame.
     */
    private long appendChecksum(int[] pLength, int[] message) {
        int checksum = 0;
        long val = 0;


        val = (pLength[0] - 1) / 2;
        for (int i = 0; i < val; i++) {
            // Masking each byte with 0xFF means slots holding more than a byte, such as slot 2
            // with the full header, add only their low 8 bits, which matches what transmit sends.
            checksum = checksum + ((message[i * 2 + 1] << 8) & 0xff00) + (message[i * 2 + 2] & 0xff);
        }

        int lastByte = (pLength[0] - 1) % 2;
        if (lastByte > 0) {
            long last = (message[pLength[0] - 1] << 8) & 0xff00;
            checksum += last;
        }

        checksum = (~checksum) & 0xffff;

        message[pLength[0]] = (checksum & 0xff00) >> 8;
        message[pLength[0] + 1] = (checksum & 0xff);
        message[0] = pLength[0] + 1;
        pLength[0] = pLength[0] + 2;

        return 0;
    }

    /**
     * Returns true after claiming interface 0 of the first attached device whose IDs match a
     * filter. It returns false, and shows a toast, on a null list entry, when no matching device
     * can be opened and claimed, or when no devices are attached.
     */
    private boolean findDevice(UsbManager usbManager, Context context, int resourceId) {
        final UsbManager mUsbManager = usbManager;

        int mVendorId;
        int mProductId;

        ArrayList<DeviceFilter> deviceFilter = new ArrayList<DeviceFilter>();

        /* Retrieve the device supported table from the xml file */
        XmlResourceParser xr;
        xr = context.getResources().getXml(resourceId);
        // A parse or I/O error stops reading but keeps the filters already collected, and the
        // finally block closes the parser in every case.
        try {
            xr.next();
            while (xr.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (xr.getEventType()) {
                    case XmlResourceParser.START_TAG:
                        String name = xr.getName();
                        // look for usb-device tags
                        if (name.equals("usb-device")) {
                            // Both attributes must be present and written in decimal, since they
                            // are parsed with radix 10 and a NumberFormatException is not caught
                            // here.
                            mVendorId = Integer.parseInt(Xml.asAttributeSet(xr).getAttributeValue(null, "vendor-id"), 10);
                            mProductId = Integer.parseInt(Xml.asAttributeSet(xr).getAttributeValue(null, "product-id"), 10);

                            deviceFilter.add(new DeviceFilter(this, mVendorId, mProductId));

                            Log.v("Samba", "support vendorId = 0x" + Integer.toHexString(mVendorId) + ", productId = 0x" + Integer.toHexString(mProductId));
                        }
                        break;
                }

                xr.next();
            }

        } catch (XmlPullParserException e) {
            Log.v("Samba", e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.v("Samba", e.toString());
            e.printStackTrace();
        } finally {
            xr.close();
        }

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

        // An empty device list takes the else branch, which has its own message.
        if (deviceList.values().iterator().hasNext()) {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            while (deviceIterator.hasNext()) {
                UsbDevice mUsbDevice = deviceIterator.next();

                // A null entry ends the whole search instead of being skipped.
                if (mUsbDevice == null) {
                    Log.v("Samba", "Device is null");
                    ToastHelper.showToast(context, "Device is null");
                    return false;
                }

                int vendorId = mUsbDevice.getVendorId();
                int productId = mUsbDevice.getProductId();

                Log.v("Samba", "device vendorId = 0x" + Integer.toHexString(vendorId) + ", productId = 0x" + Integer.toHexString(productId));

                // Filters are checked in XML order; a duplicate filter does no harm, because the
                // first successful claim returns.
                for (int i = 0; i < deviceFilter.size(); i++) {
                    if ((vendorId == deviceFilter.get(i).vendorId) && (productId == deviceFilter.get(i).productId)) {
                        Log.v("Samba", "Device is found");

                        UsbInterface usbInterface = mUsbDevice.getInterface(0);

                        for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                            UsbEndpoint ep;
                            ep = usbInterface.getEndpoint(j);

                            Log.v("Samba", "EP(" + j + "), addr = 0x" + Integer.toHexString(ep.getAddress()) + ", attr = " + ep.getAttributes()
                                    + ", dir = " + ep.getDirection() + ", num = " + ep.getEndpointNumber() + ", intval = " + ep.getInterval() + ", maxSize =" + ep.getMaxPacketSize());
                            // Endpoints are taken by index, not by getDirection(), so interface 0
                            // must list receive, transmit and interrupt endpoints in that order;
                            // any further endpoints are ignored.
                            if (j == 0) {
                                this.rxEndpoint = usbInterface.getEndpoint(j);
                            } else if (j == 1) {
                                this.txEndpoint = usbInterface.getEndpoint(j);
                            } else if (j == 2) {
                                this.interruptEndpoint = usbInterface.getEndpoint(j);
                            }

                        }
                        // If opening fails, or the interface cannot be claimed with force set, the
                        // connection is closed and nulled and the search goes on with the
                        // remaining filters and devices.
                        this.connection = mUsbManager.openDevice(mUsbDevice);
                        if (this.connection != null) {
                            if (connection.claimInterface(usbInterface, true)) {
                                return true;
                            }
                            this.connection.close();
                            this.connection = null;
                        }
                    }
                }

            }
            // Reached when devices were attached but none matched and could be opened and claimed.
            Log.v("Samba", "Either PID or VID is wrong");
            ToastHelper.showToast(context, "Either PID or VID is wrong");
            return false;
        } else {
            Log.v("Samba", "This Android device does not meet the system requirements");
            ToastHelper.showToast(context, "This Android device does not meet the system requirements");
            return false;
        }
    }

    /**
     * Copies the low 8 bits of each int into a byte array and sends them in one bulk transfer. Any
     * count other than length, including a negative failure result, returns the fixed error code
     * below and logs it.
     */
    private long transmit(int length, int[] data) {
        long err = 0;
        int actual = 0;
        byte[] cBuff = new byte[length];
        for (int i = 0; i < length; i++) {
            cBuff[i] = (byte) data[i];
        }

        actual = connection.bulkTransfer(this.txEndpoint, cBuff, length, this.timeout);
        if (actual != length) {
            err = 50332160L;
            Log.d("Samba", "butTx error = 0x" + Long.toHexString(err));
        }

        return err;

    }

    /**
     * pLength[0] is the received byte count n. Slots 1..n-3 are summed the way appendChecksum sums
     * them and compared with the big-endian value in slots n-2 and n-1. On a match, a positive
     * status in slot 2 is returned with 0x1000000 ORed in, and otherwise 0; slot 0 becomes n-3 and
     * pLength drops by 2. A mismatch returns 54 and leaves both unchanged. Example: a 5-byte reply
     * sums slots 1 and 2 as one word and reads the checksum from slots 3 and 4.
     */
    private long verifyChecksum(int[] pLength, int[] message) {
        int checksum = 0;
        long val = 0;

        val = (pLength[0] - 3) / 2;
        for (int i = 0; i < val; i++) {
            checksum = checksum + ((message[i * 2 + 1] << 8) & 0xff00) + (message[i * 2 + 2] & 0xff);
        }

        int lastByte = (pLength[0] - 3) % 2;
        if (lastByte > 0) {
            long last = ((message[pLength[0] - 3] << 8) & 0xff00);
            checksum += last;
        }

        checksum = (~checksum) & 0xffff;

        long val1 = (message[pLength[0] - 2] << 8) & 0xff00;
        long val2 = (message[pLength[0] - 1]) & 0xff;
        if ((val1 + val2) == checksum) {
            long err = 0;

            /* Check for error */
            err = message[2];
            if (err > 0) {
                err |= 0x1000000L;
            } else {
                err = 0;
            }

            message[0] = pLength[0] - 3;
            pLength[0] = pLength[0] - 2;
            return err;
        } else {
            return 54L;
        }
    }

    /**
     * Reads exactly length bytes into slots 0..length-1 of data. Bytes are stored sign-extended,
     * so callers mask them with 0xFF. A short or failed read returns a fixed error code and leaves
     * data unchanged.
     */
    private long receive(int length, int[] data) {
        byte[] cBuff = new byte[length];
        int actual;

        actual = connection.bulkTransfer(this.rxEndpoint, cBuff, length, this.timeout);
        if (actual == length) {
            for (int i = 0; i < length; i++) {
                data[i] = cBuff[i];
            }
            return 0;
        } else {
            long err = 0;
            err = 50332672L;
            Log.d("Samba", "butRx error = 0x" + Long.toHexString(err));
            return err;
        }
    }

    /**
     * Sends a bare six-byte frame (length, header pair, sequence, checksum pair) with cmd in the
     * header's arg position and reads no reply; the result is 0 or the transmit error.
     */
    public synchronized long sendCommand(int cmd)    //0x23
    {
        long err = 0;
        int length = 0;
        int[] message = new int[255];
        int[] pLength = new int[1];

        message[1] = encodeHeader(35, 0, cmd);
        message[1] = message[1] >> 8;
        message[2] = encodeHeader(35, 0, cmd);
        message[3] = sequence++;
        pLength[0] = 4;

        err = appendChecksum(pLength, message);
        if (err > 0) {
            return err;
        }

        length = pLength[0];
        int bytesInBuffer = 0;
        int size;
        // Splits the frame into transfers of at most 255 bytes; this frame is 6 bytes, so the loop
        // runs once.
        while (length > 0) {
            if (length > 255) {
                size = 255;
            } else {
                size = length;
            }
            int[] bulkTxBuffer = new int[size];
            System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
            err = transmit(size, bulkTxBuffer);
            if (err > 0) {
                return err;
            }

            length -= size;
            bytesInBuffer += size;
        }

        return err;
    }

    /**
     * Rejects a zero length (57), countLo above 4 (67) or length + 12 above 63 (57), so at most 51
     * data bytes are sent. The frame carries length, countLo, a big-endian address in slots 6-9
     * and the data, and a 5-byte checksummed reply is expected. Example: length 4 fills 14 slots,
     * and 16 bytes go out after the checksum.
     */
    public synchronized long sendData(int countHi, int cmd, int dataAddress, int countLo, int length, int[] data)
    {
        long err = 0;
        int size = 0;
        int[] message = new int[255];
        int[] pLength = new int[1];

        if (length == 0) {
            err = 57L;
            return err;
        }

        if (countLo > 4) {
            return 67L;
        }

        if (length + 12 > packetSize) {
            return 57L;
        }

        message[1] = encodeHeader(1, cmd, countHi);
        message[1] = message[1] >> 8;
        message[2] = encodeHeader(1, cmd, countHi);
        message[3] = sequence++;
        message[4] = length;
        message[5] = countLo;
        // The address bytes are not masked here; the byte cast in transmit keeps the low 8 bits of
        // each.
        message[6] = dataAddress >> 24;
        message[7] = dataAddress >> 16;
        message[8] = dataAddress >> 8;
        message[9] = dataAddress;

        for (int i = 0; i < length; i++) {
            message[10 + i] = data[i];
        }

        pLength[0] = length + 10;

        err = appendChecksum(pLength, message);
        if (err > 0) {
            return err;
        }

        length = pLength[0];
        int bytesInBuffer = 0;

        // The size check above keeps the frame at 63 bytes or less, so one transfer is made.
        while (length > 0) {
            if (length > 255) {
                size = 255;
            } else {
                size = length;
            }
            int[] bulkTxBuffer = new int[size];
            System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
            err = transmit(size, bulkTxBuffer);
            if (err > 0) {
                return err;
            }

            length -= size;
            bytesInBuffer += size;
        }

        // The reply overwrites message, and verifyChecksum runs only when the read itself
        // succeeded.
        pLength[0] = 5;
        err = receive(pLength[0], message);
        if (err <= 0) {
            err = verifyChecksum(pLength, message);
        }

        return err;
    }

    /**
     * Sends a header-only frame, or one carrying txLength bytes of dataToBus, then reads rxLength
     * + 5 bytes. Once the checksum passes with zero status, it copies rxLength payload bytes from
     * slot 3 into dataFromBus as unsigned values. cmd, address and count fill encodeHeader's
     * retLength, cmd and arg positions. txLength may be at most 57 and rxLength at most 58;
     * otherwise 57 is returned.
     */
    public synchronized long exchangeData(int cmd, int count, int address, int txLength, int[] dataToBus, int rxLength, int[] dataFromBus)
    {
        long err;
        int size;
        int[] message = new int[255];
        int[] pLength = new int[1];

        if ((txLength + 6) > packetSize) {
            err = 57L;
            return err;
        }

        if ((rxLength + 5) > 255) {
            err = 57L;
            return err;
        }

        if ((rxLength + 5) > packetSize) {
            err = 57L;
            return err;
        }

        // With no outgoing data the frame has 4 slots before the checksum, so 6 bytes are sent.
        if (txLength == 0) {
            message[1] = encodeHeader(cmd, address, count);
            message[1] = message[1] >> 8;
            message[2] = encodeHeader(cmd, address, count);
            message[3] = sequence++;
            pLength[0] = 4;

            err = appendChecksum(pLength, message);
            if (err > 0) {
                return err;
            }

            int bytesInBuffer = 0;
            int length = pLength[0];
            while (length > 0) {
                if (length > 255) {
                    size = 255;
                } else {
                    size = length;
                }
                int[] bulkTxBuffer = new int[size];
                System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
                err = transmit(size, bulkTxBuffer);
                if (err > 0) {
                    return err;
                }

                length -= size;
                bytesInBuffer += size;
            }
        } else {
            message[1] = encodeHeader(cmd, address, count);
            message[1] = message[1] >> 8;
            message[2] = encodeHeader(cmd, address, count);
            message[3] = sequence++;

            for (int i = 0; i < txLength; i++) {
                message[4 + i] = dataToBus[i];
            }

            pLength[0] = 4 + txLength;
            err = appendChecksum(pLength, message);
            if (err > 0) {
                return err;
            }

            int bytesInBuffer = 0;
            int length = pLength[0];
            while (length > 0) {
                if (length > 255) {
                    size = 255;
                } else {
                    size = length;
                }
                int[] bulkTxBuffer = new int[size];
                System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
                err = transmit(size, bulkTxBuffer);
                if (err > 0) {
                    return err;
                }

                length -= size;
                bytesInBuffer += size;
            }
        }

        // In the reply the status is in slot 2, the payload starts at slot 3 and the checksum
        // takes the last two slots; dataFromBus must hold at least rxLength entries.
        pLength[0] = rxLength + 5;
        err = receive(pLength[0], message);
        if (err <= 0) {
            err = verifyChecksum(pLength, message);
            if ((err <= 0) && (rxLength > 0)) {
                for (int i = 0; i < rxLength; i++) {
                    dataFromBus[i] = message[3 + i] & 0xff;
                }
            }
        }

        return err;
    }

    /**
     * Sends countOfBlock values from buffer in frames of 57 payload bytes (packetSize - 6), then
     * one shorter frame for the rest. Every frame has the same header and a new sequence number,
     * and no reply is read. Example: 130 gives two 63-byte frames for buffer[0..113] and one
     * 22-byte frame for buffer[114..129]; zero sends nothing and returns 0.
     */
    public synchronized long writeBlocks(int countOfBlock, int[] buffer)   //cmd = 0x21
    {
        long err = 0;
        int numberOfBlock;
        int remainderBlocks;
        int[] message = new int[255];
        int[] pLength = new int[1];

        numberOfBlock = countOfBlock / (packetSize - 6);
        remainderBlocks = countOfBlock % (packetSize - 6);

        int header = encodeHeader(33, 0, 0);
        // j is declared outside the loop because the remainder frame uses its final value,
        // numberOfBlock, to find where it starts in buffer.
        int j = 0;
        for (j = 0; j < numberOfBlock; j++) {
            message[1] = header >> 8;
            message[2] = header;
            message[3] = sequence++;

            for (int i = 0; i < packetSize - 6; i++) {
                message[4 + i] = buffer[j * (packetSize - 6) + i];
            }

            pLength[0] = 4 + (packetSize - 6);
            err = appendChecksum(pLength, message);
            if (err > 0) {
                return err;
            }

            int size;
            int bytesInBuffer = 0;
            int length = pLength[0];
            while (length > 0) {
                if (length > 255) {
                    size = 255;
                } else {
                    size = length;
                }
                int[] bulkTxBuffer = new int[size];
                System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
                err = transmit(size, bulkTxBuffer);
                if (err > 0) {
                    return err;
                }

                length -= size;
                bytesInBuffer += size;
            }

        }

        if (remainderBlocks > 0) {
            message[1] = header >> 8;
            message[2] = header;
            message[3] = sequence++;

            for (int i = 0; i < remainderBlocks; i++) {
                message[4 + i] = buffer[j * (packetSize - 6) + i];
            }

            pLength[0] = remainderBlocks + 4;
            err = appendChecksum(pLength, message);
            if (err > 0) {
                return err;
            }

            int size;
            int bytesInBuffer = 0;
            int length = pLength[0];
            while (length > 0) {
                if (length > 255) {
                    size = 255;
                } else {
                    size = length;
                }
                int[] bulkTxBuffer = new int[size];
                System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
                err = transmit(size, bulkTxBuffer);
                if (err > 0) {
                    return err;
                }

                length -= size;
                bytesInBuffer += size;
            }
        }

        return err;
    }

    /**
     * Applies the same zero-length and countLo checks as sendData and limits length to 58, so the
     * reply fits in 63 bytes. The request carries length, countLo and the masked big-endian
     * address. Once the checksum passes with zero status, the reply payload from slot 3 is copied
     * into dataFromBus as unsigned values.
     */
    public synchronized long receiveData(int countHi, int cmd, int dataAddress, int countLo, int length, int[] dataFromBus)
    {
        long err;
        int[] message = new int[255];
        int[] pLength = new int[1];

        if (length == 0) {
            err = 57L;
            return err;
        }

        if (countLo > 4) {
            return 67L;
        }

        if ((length + 5) > 255) {
            err = 57L;
            return err;
        }

        if ((length + 5) > packetSize) {
            err = 57L;
            return err;
        }

        message[1] = encodeHeader(0, cmd, countHi);
        message[1] = message[1] >> 8;
        message[2] = encodeHeader(0, cmd, countHi);
        message[3] = sequence++;
        message[4] = length;
        message[5] = countLo;
        message[6] = dataAddress >> 24 & 0xff;
        message[7] = dataAddress >> 16 & 0xff;
        message[8] = dataAddress >> 8 & 0xff;
        message[9] = dataAddress & 0xff;

        // No payload follows the address, so the request fills 10 slots before the checksum and 12
        // bytes are sent.
        pLength[0] = 10;
        err = appendChecksum(pLength, message);
        if (err > 0) {
            return err;
        }

        int size;
        int bytesInBuffer = 0;
        int sendLength = pLength[0];
        while (sendLength > 0) {
            if (sendLength > 255) {
                size = 255;
            } else {
                size = sendLength;
            }
            int[] bulkTxBuffer = new int[size];
            System.arraycopy(message, bytesInBuffer, bulkTxBuffer, 0, size);
            err = transmit(size, bulkTxBuffer);
            if (err > 0) {
                return err;
            }

            sendLength -= size;
            bytesInBuffer += size;
        }

        pLength[0] = length + 5;
        err = receive(pLength[0], message);
        if (err <= 0) {
            err = verifyChecksum(pLength, message);
            if (err <= 0) {
                for (int j = 0; j < length; j++) {
                    dataFromBus[j] = message[j + 3] & 0xff;
                }
            }
        }

        return err;
    }
}
