/*
 * Stand-in for the GAIA library's BLE packet, which no registry serves (see GaiaPacket).
 */
package com.kiss.qti.libraries.gaia.packets;

public class GaiaPacketBLE extends GaiaPacket {

    public GaiaPacketBLE(int vendor, int command) {
        this(vendor, command, new byte[0]);
    }

    public GaiaPacketBLE(int vendor, int command, byte[] payload) {
        super(vendor, command, payload);
    }
}
