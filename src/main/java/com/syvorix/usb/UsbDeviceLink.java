/*
 * Talks to one USB device, picked by vendor and product ID, through framed bulk transfers. The
 * constructor opens the device and records its endpoints. Each public method builds a frame in an
 * int array: slot 0 holds the length, slots 1-2 the buildHeader value, slot 3 the shared sequence
 * counter, and the payload follows. appendChecksum then adds two checksum bytes and bulkSend
 * writes the frame. Methods that expect an answer read a fixed-size reply with bulkReceive and
 * check it with verifyChecksum. The public methods are synchronized, so frames and sequence
 * numbers from different threads never interleave, and they return 0 on success or a nonzero error
 * code.
 */
package com.syvorix.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class UsbDeviceLink {
    /**
     * Frame counter written into slot 3 of every outgoing frame and bumped once per frame;
     * bulkSend keeps only its low 8 bits, so on the wire it wraps from 255 back to 0.
     */
    private int sequence = 0;

    private UsbEndpoint rxEndpoint;
    private UsbEndpoint txEndpoint;
    public UsbEndpoint auxEndpoint;

    /**
     * Null until a matching device opens; bulkSend checks for this and returns its send error
     * instead of transmitting.
     */
    public UsbDeviceConnection connection;
    private final int timeoutMs = 500;
    /**
     * Limit on a whole frame in bytes (length byte, header, payload and two checksum bytes); the
     * public methods add their fixed overhead before comparing against it, e.g. size + 12 in
     * sendMessage.
     */
    private final int maxPayload = 63;

    /**
     * Discovery runs once; with no matching device attached, the endpoints and connection stay
     * null.
     */
    public UsbDeviceLink(UsbManager usbManager) {
        findAndOpenDevice(usbManager);
    }

    /**
     * Packs the command together with the module and operand values,
     * both shifted by 12 bits, into a frame header.
     */
    private int buildHeader(int command, int module, int operand) {
        // Because module and operand use the same shift, they are added together. Example: command
        // 35, module 0, operand 2 gives 0x2000 + 35 = 0x2023, which callers split into 0x20 and
        // 0x23.
        return (module << 12) + command + (operand << 12);
    }

    /**
     * Get a handle to the USB device
     */
    private long findAndOpenDevice(UsbManager usbManager) {
        // Every attached device is scanned; if several match, each later match overwrites the
        // endpoints and connection, so the last one in the map's iteration order is kept.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            if (usbDevice != null) {
                if (    (0x1d19 == usbDevice.getVendorId()  && 0x110c == usbDevice.getProductId()) ||
                        (0x048d == usbDevice.getVendorId()  && 0x9135 == usbDevice.getProductId()) ||
                        (0x2013 == usbDevice.getVendorId()  && 0x025a == usbDevice.getProductId()) ) {
                    UsbInterface usbInterface = usbDevice.getInterface(0);
                    // Endpoint roles come purely from position in interface 0: index 0 receives, 1
                    // transmits, 2 is auxiliary, and any others are ignored.
                    for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                        if (j == 0) {
                            rxEndpoint = usbInterface.getEndpoint(j);
                        } else if (j == 1) {
                            txEndpoint = usbInterface.getEndpoint(j);
                        } else if (j == 2) {
                            auxEndpoint = usbInterface.getEndpoint(j);
                        }
                    }
                    // A failed open leaves connection null and is only logged; the caller gets no
                    // signal of it.
                    connection = usbManager.openDevice(usbDevice);
                    if (connection != null) {
                        connection.claimInterface(usbInterface, false);
                    } else {
                        Log.v("Omega", "connection not found");
                    }
                }
            }
        }
        return 0;
    }

    // Appends the inverted 16-bit sum of the frame bytes and updates the length.
    private long appendChecksum(int[] length, int[] data) {
        int i;
        int checkSum = 0;
        // length[0] counts the used slots including slot 0, so bytes 1..length-1 are summed as
        // big-endian 16-bit words, with a lone last byte counting as a high byte. Example: a
        // 4-slot frame with header 0x2023 and sequence 5 sums to 0x2023 + 0x0500 = 0x2523, which
        // inverts to 0xDADC.
        long pairs = (length[0] - 1) / 2;
        long odd = (length[0] - 1) % 2;

        for(i = 0; i < pairs; i++) {
            checkSum += ((data[i*2+1] << 8) & 0xff00) +
                        ((data[i*2+2]     ) & 0xff);
        }
        if(odd > 0) {
            checkSum += ((data[length[0]-1] << 8) & 0xff00);
        }
        checkSum = ~checkSum & 0xffff;
        // The checksum goes right after the data, high byte first, so data needs room for two more
        // slots.
        data[length[0]]   = (checkSum & 0xff00) >> 8;
        data[length[0]+1] =  checkSum & 0x00ff;

        // Slot 0 becomes the count of bytes after itself, checksum included: 5 in the 4-slot
        // example, where the frame grows to 6 bytes.
        data[0] = (length[0]+1);
        length[0] += 2;

        return 0;
    }

    private long bulkSend(int length, int[] data) {
        // Each int is narrowed to its low 8 bits, which is why callers can store unmasked values
        // such as header or header >> 8.
        byte[] src = new byte[length];
        for (int i=0; i<length; i++) src[i] = (byte)data[i];
        // Success requires the whole buffer to go out in one transfer within 500 ms; a short or
        // failed transfer returns 0x03000200.
        if (connection == null || connection.bulkTransfer(txEndpoint, src, length, 500) != length) {
            Log.d("Omega", "butTx error = 0x" + Long.toHexString(0x03000200L));
            return 0x03000200L;
        }
        return 0;
    }

    // Checks the trailing checksum of a received frame and returns the device status.
    private long verifyChecksum(int[] length, int[] data) {
        long checkSum;
        int i;

        checkSum = 0;
        // length[0] is the received byte count: bytes 1..length-3 are summed and the last two
        // bytes hold the expected checksum. The masks matter because bulkReceive stores bytes
        // sign-extended, so 0xF0 arrives as -16.
        long pairs = (length[0] - 3) / 2;
        long odd = (length[0] - 3) % 2;

        for(i = 0; i < pairs; i++) {
            checkSum += ((data[i*2+1] << 8) & 0xff00) +
                        ((data[i*2+2]     ) & 0xff);
        }
        if(odd > 0) {
            checkSum += ((data[length[0]-3] << 8) & 0xff00);
        }
        checkSum = ~checkSum & 0xffff;

        // A mismatch returns 0x36 before the status byte is examined.
        if(((data[length[0]-2] << 8) & 0xff00) + (data[length[0]-1] & 0xff) != checkSum) {
            return(0x0036L);
        }
        checkSum = 0;
        // Slot 2 of the reply is read as device status; a positive value comes back tagged with
        // 0x01000000, so status 4 gives 0x01000004.
        if(data[2] > 0) {
            checkSum = 0x01000000L | data[2]; // Error
        }
        data[0] = length[0]-3;
        length[0] -= 2;
        return checkSum;
    }


    private long bulkReceive(int length, int[] data) {
        byte[] dst = new byte[length];

        // Only an exact-length read within 500 ms counts; otherwise the method returns 0x03000400
        // and leaves data untouched.
        if (connection.bulkTransfer(rxEndpoint, dst, length, 500) == length) {
            for (int i=0; i<length; i++) data[i] = (int)dst[i];
        } else {
            Log.d("Omega", "butRx error = 0x" + Long.toHexString(0x03000400L));
            return 0x03000400L;
        }
        return 0;
    }

    public synchronized long sendCommand( int command) {
        int[] sendPayload = new int[255];
        int[] lengthArr = new int[1];
        long retVal = 0;

        // Command 35 with module 0, so the header is 0x23 plus the command shifted left by 12.
        int header = buildHeader(35, 0, command);

        sendPayload[1] = header >> 8;
        sendPayload[2] = header;
        sendPayload[3] = sequence++;
        lengthArr[0] = 4;
        retVal = appendChecksum(lengthArr, sendPayload);
        if (retVal <= 0)
            retVal = bulkSend(lengthArr[0], sendPayload);
        return retVal;
    }

    public synchronized long sendMessage(
            int module,
            int channel,
            int index,
            int source,
            int size,
            int[] payload ) {

        int length;
        int index2;
        int index3;
        int header;
        long retVal;
        int[] sendPayload = new int[255];
        int[] lengthArr = new int[1];

        retVal = 0;

        // Checks run in order: empty payload, then source above 4, then size + 12 > 63, which caps
        // size at 51.
        if (size == 0)
            retVal = 0x39;
        else if(source > 4)
            retVal = 0x43;
        else if((size + 12) > maxPayload)
            retVal = 0x39;
        else {
            // channel is passed as buildHeader's module and module as its operand; both land at
            // bit 12.
            header = buildHeader(1, channel, module);

            sendPayload[1] = header >> 8;
            sendPayload[2] = header;
            sendPayload[3] = sequence++;
            // Frame body: slot 4 holds size, slot 5 source, slots 6-9 index big-endian, then the
            // size payload values from slot 10.
            sendPayload[4] = size;
            sendPayload[5] = source;

            sendPayload[6] = index >> 24;
            sendPayload[7] = index >> 16;
            sendPayload[8] = index >> 8;
            sendPayload[9] = index >> 0;

            for(index2 = 0; index2 < size; index2++)
                sendPayload[index2 + 10] = payload[index2];
            lengthArr[0] = size + 10;

            retVal = appendChecksum( lengthArr, sendPayload );
            if (retVal <= 0) {
                index2 = 0;
                // Sends in pieces of at most 255 bytes at increasing offsets; since size + 12 <=
                // 63 here, one piece always carries the whole frame.
                for(index3 = lengthArr[0]; index3 > 0; index3 -= length, index2 += length ) {
                    length = index3 > 255 ? 255 : index3;
                    int[] buffer = new int[length];
                    System.arraycopy(sendPayload, index2, buffer, 0, length);
                    retVal = bulkSend( length, buffer );
                    if (retVal > 0)
                        return retVal;
                }

                // The device answers with a 5-byte frame that carries no payload, so the result is
                // just the checksum or status outcome.
                lengthArr[0] = 5;
                retVal = bulkReceive( lengthArr[0], sendPayload );
                if (retVal <= 0)
                   retVal = verifyChecksum( lengthArr, sendPayload );
            }
        }
        return retVal;
    }

    public synchronized long exchangeData (
            int    command,
            int    iD,
            int    channel,
            int    sendSize,
            int[] sendPayload,
            int    receiveSize,
            int[] receivePayload ) {

        int length;
        int index;
        int index2;
        int index3;
        int header;
        long retval;
        int[] probeSend = new int[255];
        int[] lengthArr;

        retval = 0;

        // sendSize + 6 and receiveSize + 5 must each fit in 63 bytes, so sendSize is at most 57
        // and receiveSize at most 58.
        if((sendSize + 6) > maxPayload)
            retval = 0x39;
        else if((receiveSize + 5) > 255)
            retval = 0x39;
        else if((receiveSize + 5) > maxPayload)
            retval = 0x39;
        else {

                // Both branches build the same header; with no payload the frame is just 4 slots
                // plus the checksum.
                if(sendSize == 0) {
                    header = buildHeader(command, channel, iD);

                    probeSend[1] = header >> 8;
                    probeSend[2] = header;
                    probeSend[3] = sequence++;
                    lengthArr = new int[1];
                    lengthArr[0] = 4;

                    retval = appendChecksum(lengthArr, probeSend);
                    if (retval > 0)
                        return retval;
                    index2 = 0;
                    index3 = lengthArr[0];

                    for(; index3 > 0; index3 -= length, index2 += length ) {
                        length = index3 > 255 ? 255 : index3;
                        int[] buffer = new int[length];
                        System.arraycopy(probeSend, index2, buffer, 0, length);
                        retval = bulkSend( length, buffer );
                        if (retval > 0)
                            return retval;
                    }
                } else {
                    header = buildHeader(command, channel, iD);

                    probeSend[1] = header >> 8;
                    probeSend[2] = header;
                    probeSend[3] = sequence++;
                    for(index2 = 0; index2 < sendSize; index2++)
                        probeSend[index2 + 4] = sendPayload[index2];
                    lengthArr = new int[1];
                    // Example: sendSize 2 gives 6 slots, then 8 bytes after the checksum, with
                    // slot 0 set to 7.
                    lengthArr[0] = sendSize + 4;

                    retval = appendChecksum(lengthArr, probeSend);
                    if (retval > 0)
                        return retval;
                    index2 = 0;
                    index3 = lengthArr[0];

                    for(; index3 > 0; index3 -= length, index2 += length ) {
                        length = index3 > 255 ? 255 : index3;
                        int[] buffer = new int[length];
                        System.arraycopy(probeSend, index2, buffer, 0, length);
                        retval = bulkSend( length, buffer );
                        if (retval > 0)
                            return retval;
                    }
                }

                // The reply is always receiveSize + 5 bytes: 3 leading bytes, the payload, and 2
                // checksum bytes.
                lengthArr[0] = receiveSize + 5;

                retval = bulkReceive( lengthArr[0], probeSend );
                if (retval <= 0) {
                       retval = verifyChecksum( lengthArr, probeSend );
                    if (retval <= 0) {
                        // Payload bytes are masked back to 0..255 because bulkReceive stored them
                        // signed; receivePayload must hold receiveSize entries.
                        if(receiveSize > 0)
                            for(index = 0; index < receiveSize; index++)
                                receivePayload[index] = probeSend[index + 3] & 0xff;
                    }
                }
            }
        return retval;
    }

    /********* BULK SEND *************/
    public synchronized long sendBlocks( int totalLength, int[] data ) {
        int length;
        int index;
        int header;
        int index2;
        int index3;
        long status = 0;
        int[] sendPayload = new int[255];
        int[] lengthArr = new int[1];
        long threeDataTransfers = 0;
        long last = 0;

        // Data is cut into 57-byte pieces, so each full frame is 4 + 57 + 2 = 63 bytes. Example:
        // totalLength 130 gives 2 full frames and a 16-byte last frame starting at offset 114.
        threeDataTransfers = totalLength / 57;
        last = totalLength % 57;

        // Command 33 with no module or operand; the same header is reused for every frame, and no
        // reply is read.
        header = buildHeader(33, 0, 0);

        for(index = 0; index < threeDataTransfers; ++index) {
            sendPayload[1] = header >> 8;
            sendPayload[2] = header;
            sendPayload[3] = sequence++;

            for(index2 = 0; index2 < 57; ++index2) {
                sendPayload[index2 + 4] = data[(index * 57) + index2];
            }

            lengthArr[0] = 57 + 4; // data + header
            status = appendChecksum( lengthArr, sendPayload );

            if(status > 0) {
                return status;
            }

            index2 = 0;
            // 63 is the fixed size of a full frame; stale data beyond a frame's length stays in
            // the reused buffer but is never sent.
            for(index3 = 63; index3 > 0; index3 -= length, index2 += length) {
                length = index3 > 255 ? 255 : index3;
                int[] buffer = new int[length];
                System.arraycopy(sendPayload, index2, buffer, 0, length);
                status = bulkSend(length, buffer);
                if(status > 0) {
                    return status;
                }
            }
        }

        // index equals the number of full frames here, so index * 57 continues where the loop
        // stopped; a totalLength of 0 sends nothing and returns 0.
        length = (int)last;
        if(length > 0) {
            sendPayload[1] = header >> 8;
            sendPayload[2] = header;
            sendPayload[3] = sequence++;

            for(index2 = 0; index2 < length; ++index2) {
                sendPayload[index2 + 4] = data[(index * 57) + index2];
            }

            lengthArr[0] = length + 4; // data + header
            status = appendChecksum( lengthArr, sendPayload );

            if(status > 0) {
                return status;
            }

            index2 = 0;
            for(index3 = lengthArr[0]; index3 > 0; index3 -= length, index2 += length) {
                length = index3 > 255 ? 255 : index3;
                int[] buffer = new int[length];
                System.arraycopy(sendPayload, index2, buffer, 0, length);
                status = bulkSend(length, buffer);
                if(status > 0) {
                    return status;
                }
            }
        }
        return status;
    }


    /*
     * Read Register
     */
    public synchronized long readRegister(
            int  iD,
            int  channel,
            int  index,
            int  source,
            int  receiveSize,
            int[] receivePayload ) {

        int length;
        int index2;
        int index3;
        int header;
        long retval;
        int[] sPly = new int[255];
        int[] payloadSize = new int[1];

        retval = 0;

        // receiveSize must be 1..58 and source at most 4, so the reply fits in 63 bytes.
        if(receiveSize == 0)
            retval = 0x39;
        else if(source > 4)
            retval = 0x43;
        else if((receiveSize + 5) > 255)
            retval = 0x39;
        else if((receiveSize + 5) > maxPayload)
            retval = 0x39;
        else {

            header = buildHeader(0, channel, iD);
            sPly[1] = header >> 8;
            sPly[2] = header;
            sPly[3] = sequence++;

            // Start at 5th PAYLOAD BYTE
            sPly[4] = receiveSize;
            sPly[5] = source;

            sPly[6] = (index >> 24) & 0xff;
            sPly[7] = (index >> 16) & 0xff;
            sPly[8] = (index >> 8) & 0xff;
            sPly[9] = index & 0xff;

            payloadSize[0] = 10;
            retval = appendChecksum(payloadSize, sPly);
            if (retval <= 0) {
                index2 = 0;
                for(index3 = payloadSize[0]; index3 > 0; index3 -= length, index2 += length ) {
                    length = index3 > 255 ? 255 : index3;
                    int[] buffer = new int[length];
                    System.arraycopy(sPly, index2, buffer, 0, length);
                    retval = bulkSend( length, buffer );
                    if (retval > 0) {
                        return retval;
                    }
                }

                // The reply is receiveSize + 5 bytes; after verifyChecksum the payload is copied
                // from slot 3 and masked to 0..255.
                payloadSize[0] = receiveSize + 5;
                retval = bulkReceive( payloadSize[0], sPly );
                if (retval <= 0) {
                    retval = verifyChecksum( payloadSize, sPly );
                        if (retval <= 0) {
                            for(index2 = 0; index2 < receiveSize; ++index2)
                                receivePayload[index2] = sPly[index2 + 3] & 0xff;
                        }
                    }
                }
            }
        return retval;
    }
}
