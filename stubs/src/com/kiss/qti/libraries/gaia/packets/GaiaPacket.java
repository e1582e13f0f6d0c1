/*
 * Stand-in for the GAIA library's packet classes, which no registry serves: only the constructors
 * the app calls (AGaiaManager). Written for this project from its callers.
 */
package com.kiss.qti.libraries.gaia.packets;

public abstract class GaiaPacket {
    protected final int mVendor;
    protected final int mCommand;
    protected final byte[] mPayload;

    GaiaPacket(int vendor, int command, byte[] payload) {
        mVendor = vendor;
        mCommand = command;
        mPayload = payload;
    }
}
