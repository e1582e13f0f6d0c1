package caltavo.noblepro.com.models;

/**
 * The function of each key gesture, one byte each in this order: left double click, left triple
 * click, right double click, right triple click. Codes: 0x01 play/pause, 0x10 volume up, 0x20
 * volume down, 0x04 next song, 0x08 previous song.
 */
public class KeyConfig {
    private int leftDoubleClick;
    private int leftTribleClick;
    private int rightDoubleClick;
    private int rightTribleClick;

    public KeyConfig(byte[] data) {
        leftDoubleClick = data[0] & 0xff;
        leftTribleClick = data[1] & 0xff;
        rightDoubleClick = data[2] & 0xff;
        rightTribleClick = data[3] & 0xff;
    }

    public byte[] getBytes() {
        return new byte[]{(byte) leftDoubleClick, (byte) leftTribleClick, (byte) rightDoubleClick, (byte) rightTribleClick};
    }

    public int getLeftDoubleClick() {
        return leftDoubleClick;
    }

    public void setLeftDoubleClick(int leftDoubleClick) {
        this.leftDoubleClick = leftDoubleClick;
    }

    public int getLeftTribleClick() {
        return leftTribleClick;
    }

    public void setLeftTribleClick(int leftTribleClick) {
        this.leftTribleClick = leftTribleClick;
    }

    public int getRightDoubleClick() {
        return rightDoubleClick;
    }

    public void setRightDoubleClick(int rightDoubleClick) {
        this.rightDoubleClick = rightDoubleClick;
    }

    public int getRightTribleClick() {
        return rightTribleClick;
    }

    public void setRightTribleClick(int rightTribleClick) {
        this.rightTribleClick = rightTribleClick;
    }
}
