package caltavo.noblepro.com.kisslib;

import java.util.Arrays;

/**
 * A packet of the KISS link, the command channel between the app and the earbuds over one GATT
 * characteristic: the app writes requests to it and the earbuds notify their packets on it.
 * This is the one definition of the wire format, used on both sides:
 * <pre>
 *   byte 0     command, 0..255
 *   byte 1     flags: 0x00 for a request (or a packet the earbuds send on their own);
 *              ACK (0x80) plus a status for the earbuds' reply to a request,
 *              status 0 for success, anything else for a failure
 *   byte 2     payload length N, 0..255
 *   byte 3..   the payload, N bytes
 * </pre>
 */
public class KissPacket {
    public static final int ACK = 0x80;
    public static final int STATUS_SUCCESS = 0x00;
    private static final int HEADER_LENGTH = 3;

    private final int command;
    private final int flags;
    private final byte[] payload;

    public KissPacket(int command, int flags, byte[] payload) {
        this.command = command;
        this.flags = flags;
        this.payload = payload;
    }

    /**
     * Reads a packet from the bytes of one notification; null when they are not one whole packet.
     */
    public static KissPacket fromBytes(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH || data.length != HEADER_LENGTH + (data[2] & 0xff)) {
            return null;
        }
        return new KissPacket(data[0] & 0xff, data[1] & 0xff, Arrays.copyOfRange(data, HEADER_LENGTH, data.length));
    }

    public byte[] getBytes() {
        byte[] data = new byte[HEADER_LENGTH + payload.length];
        data[0] = (byte) command;
        data[1] = (byte) flags;
        data[2] = (byte) payload.length;
        System.arraycopy(payload, 0, data, HEADER_LENGTH, payload.length);
        return data;
    }

    public int getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isAcknowledgement() {
        return (flags & ACK) != 0;
    }

    public int getStatus() {
        return flags & ~ACK;
    }
}
