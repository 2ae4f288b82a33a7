package com.soldalio.usbtuner;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a USB tuner stick of the drivers' chip families, which no test or start can plug
 * in: the stick (device, a UsbDevice of vendor 0x048D whose interface 0 holds the reply IN, command
 * OUT and TS IN endpoints) and the connection the drivers open to it. It answers the drivers'
 * frames from a register map that they write and read, holding at power-up what the chip reports:
 * revision and chip id, the RF tuner's calibration readings, and a signal that is locked. Command
 * 0x22 answers the firmware version once command 0x23 has started the firmware.
 */
public class UsbTunerDevice extends UsbDeviceConnection {
    /** Lock flags on bus 8, set by the chip while it receives: they read as set after writes. */
    private static final List<Long> LOCK =
            Arrays.asList(0x8_0000_0047L, 0x8_0000_F5A9L, 0x8_0000_F999L, 0x8_0000_F9F1L);

    public final UsbDevice device;
    /** Register bytes by bus (the high nibble of a frame's byte 1) << 32 + address. */
    private final Map<Long, Integer> registers = new HashMap<>();
    private boolean firmwareRunning;
    /** Status, then data, of the last command: each OUT frame replaces it. */
    private int[] reply = {0};

    /**
     * A stick 048D:productId (0x9135 DVB-T, 0x9175 ISDB-T, 0x9306 DVB-T2) whose chip reports
     * chipId, revision 2.
     */
    public UsbTunerDevice(int productId, int chipId) {
        this(stick(productId));
        int[][] powerUp = {{0, 0x1222, 2}, {0, 0x1223, chipId & 0xFF}, {0, 0x1224, chipId >> 8},
                {8, 0xED03, 7}, {8, 0xED23, 0xA6}, {8, 0xED24, 0x0E}, {8, 0xEC82, 1}};
        for (int[] r : powerUp) {
            registers.put(((long) r[0] << 32) + r[1], r[2]);
        }
    }

    private UsbTunerDevice(UsbDevice device) {
        super(device);
        this.device = device;
    }

    private static UsbDevice stick(int productId) {
        UsbInterface itf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        itf.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x84, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
        configuration.setInterfaces(new UsbInterface[] {itf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x048D, productId, 0, 0, 0, null, "USB tuner", "2.00",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
    }

    /** A frame to the OUT endpoint runs a command; the IN endpoint returns its reply at the length asked. */
    @Override
    public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            run(buffer);
            return length;
        }
        Arrays.fill(buffer, 0, length, (byte) 0);
        buffer[0] = (byte) (length - 1);
        for (int i = 0; i < reply.length && i < length - 4; i++) {
            buffer[2 + i] = (byte) reply[i];
        }
        int sum = 0;
        for (int i = 1; i < length - 2; i += 2) {
            sum += (buffer[i] & 0xFF) << 8 | (i + 1 < length - 2 ? buffer[i + 1] & 0xFF : 0);
        }
        buffer[length - 2] = (byte) (~sum >> 8);
        buffer[length - 1] = (byte) ~sum;
        return length;
    }

    /** Byte 1's high nibble is the bus, byte 2 the command; reads and writes give count, width, address. */
    private void run(byte[] frame) {
        int command = frame[2] & 0xFF;
        reply = new int[] {0};
        if (command == 0x00 || command == 0x01) {
            int count = frame[4] & 0xFF;
            long address = ((long) (frame[1] >> 4 & 0xF) << 32)
                    + ((frame[6] & 0xFFL) << 24 | (frame[7] & 0xFF) << 16 | (frame[8] & 0xFF) << 8 | frame[9] & 0xFF);
            reply = new int[command == 0x00 ? count + 1 : 1];
            for (int i = 0; i < count; i++) {
                if (command == 0x00) {
                    reply[1 + i] = registers.getOrDefault(address + i, 0) | (LOCK.contains(address + i) ? 1 : 0);
                } else {
                    registers.put(address + i, frame[10 + i] & 0xFF);
                }
            }
        } else if (command == 0x22) {
            reply = new int[] {0, 0, 0, 0, firmwareRunning ? 1 : 0};
        } else if (command == 0x23) {
            // the firmware that the drivers download is made for chips 0x9135 and 0x9175
            int chip = registers.get(0x1223L) | registers.get(0x1224L) << 8;
            firmwareRunning = chip == 0x9135 || chip == 0x9175;
        }
    }
}
