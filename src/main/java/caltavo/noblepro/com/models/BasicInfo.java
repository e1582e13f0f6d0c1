package caltavo.noblepro.com.models;

/**
 * The earbuds' reply to the basic info query: the left MAC (6 bytes), the right MAC (6 bytes),
 * then the left and the right firmware version (2 bytes each, most significant first).
 */
public class BasicInfo {
    private final String leftMac;
    private final String rightMac;
    private final int leftVersion;
    private final int rightVersion;

    public BasicInfo(byte[] data) {
        leftMac = mac(data, 0);
        rightMac = mac(data, 6);
        leftVersion = ((data[12] & 0xff) << 8) | (data[13] & 0xff);
        rightVersion = ((data[14] & 0xff) << 8) | (data[15] & 0xff);
    }

    /**
     * In the form BluetoothDevice.getAddress gives: "AA:BB:CC:DD:EE:FF".
     */
    private static String mac(byte[] data, int offset) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + 6; i++) {
            if (i > offset) sb.append(':');
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public String getLeftMac() {
        return leftMac;
    }

    public String getRightMac() {
        return rightMac;
    }

    public int getLeftVersion() {
        return leftVersion;
    }

    public int getRightVersion() {
        return rightVersion;
    }
}
