package caltavo.noblepro.com.models;

/**
 * One EQ curve: ten bands, 31 Hz to 16 kHz, each a whole dB value from -12 to 12. Stored as JSON
 * by fastjson, so it keeps a no-argument constructor and a setter.
 */
public class EqSetting {
    private byte[] bands = new byte[10];

    public EqSetting() {
    }

    public EqSetting(byte[] bands) {
        this.bands = bands.clone();
    }

    public byte[] getBands() {
        return bands;
    }

    public void setBands(byte[] bands) {
        this.bands = bands;
    }
}
