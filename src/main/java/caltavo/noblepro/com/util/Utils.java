package caltavo.noblepro.com.util;

public class Utils {

    /**
     * The time in seconds as four bytes, most significant first.
     */
    public static byte[] getBytesOfTime(long seconds) {
        return new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds};
    }

    public static boolean isSame(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
