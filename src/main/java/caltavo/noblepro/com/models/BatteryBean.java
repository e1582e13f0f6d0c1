/*
 * Left and right battery levels from one battery reply, handed to the bound activity as the object
 * of message 8.
 */
package caltavo.noblepro.com.models;

public class BatteryBean {
    private final int leftBattery;
    private final int rightBattery;

    public BatteryBean(int leftBattery, int rightBattery) {
        this.leftBattery = leftBattery;
        this.rightBattery = rightBattery;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }
}
