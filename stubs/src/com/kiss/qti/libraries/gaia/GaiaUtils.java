/*
 * Stand-in for the GAIA library's GaiaUtils, which no registry serves: only the member the app
 * calls (BleScannerManager). Written for this project from its callers.
 */
package com.kiss.qti.libraries.gaia;

public class GaiaUtils {

    /**
     * Reads length bytes (at most 4) from offset as an unsigned number: the first byte is the most
     * significant, or the least significant when reverse is true.
     */
    public static int extractIntFromByteArray(byte[] source, int offset, int length, boolean reverse) {
        int result = 0;
        for (int i = 0; i < length; i++) {
            int index = reverse ? offset + length - 1 - i : offset + i;
            result = (result << 8) | (source[index] & 0xff);
        }
        return result;
    }
}
