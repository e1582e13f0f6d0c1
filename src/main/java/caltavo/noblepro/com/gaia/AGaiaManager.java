/*
 * Shared base for the BLE and BR/EDR GaiaManager subclasses that builds outgoing GAIA packets with
 * a fixed vendor value, choosing the packet class from the transport type passed to the
 * constructor.
 */
package caltavo.noblepro.com.gaia;

import com.kiss.qti.libraries.gaia.GaiaManager;
import com.kiss.qti.libraries.gaia.packets.GaiaPacket;
import com.kiss.qti.libraries.gaia.packets.GaiaPacketBLE;
import com.kiss.qti.libraries.gaia.packets.GaiaPacketBREDR;

// Common implementation for BLE and BR/EDR GaiaManager

abstract class AGaiaManager extends GaiaManager {

    /**
     * Always false, so BR/EDR packets are built without a checksum; the BLE packet constructors
     * take no such flag.
     */
    private final boolean hasChecksum = false;
    /**
     * Vendor value stamped into every packet these factories create.
     */
    private final int mVendor = 10;

    AGaiaManager(int transportType) {
        super(transportType);
        showDebugLogs(false);
    }

    GaiaPacket createPacket(int command) {
        // Any transport value other than 0 falls through to a BR/EDR packet.
        switch (getTransportType()) {
            case 0: // BLE transport
                return new GaiaPacketBLE(mVendor, command);
            default:
                return new GaiaPacketBREDR(mVendor, command,
                        hasChecksum);
        }
    }

    GaiaPacket createPacket(int command, byte[] payload) {
        switch (getTransportType()) {
            case 0: // BLE transport
                return new GaiaPacketBLE(mVendor, command, payload);
            default:
                return new GaiaPacketBREDR(mVendor, command, payload,
                        hasChecksum);
        }
    }
}
