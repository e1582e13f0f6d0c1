package caltavo.noblepro.com.util;

public class Consts {
    /**
     * Offset added to each band's dB value (-12..12) before it is sent to the earbuds, so a band
     * goes on the wire as 28..52. TWSKissManager sends 15 for a band it leaves alone, a value no
     * offset band can take.
     */
    public static final int[] BASIC_VALUE = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40};
}
