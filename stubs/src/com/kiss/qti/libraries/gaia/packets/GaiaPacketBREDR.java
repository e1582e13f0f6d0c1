/*
 * Stand-in for the GAIA library's BR/EDR packet, which no registry serves (see GaiaPacket).
 */
package com.kiss.qti.libraries.gaia.packets;

public class GaiaPacketBREDR extends GaiaPacket {
    private final boolean mHasChecksum;

    public GaiaPacketBREDR(int vendor, int command, boolean hasChecksum) {
        this(vendor, command, new byte[0], hasChecksum);
    }

    public GaiaPacketBREDR(int vendor, int command, byte[] payload, boolean hasChecksum) {
        super(vendor, command, payload);
        mHasChecksum = hasChecksum;
    }
}
