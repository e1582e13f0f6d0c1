/*
 * Holds whether the sensor card is on: the constructor fixes one grid column, the sensor view type
 * and the starting state, and setOpened changes the state later.
 */
package caltavo.noblepro.com.ui.adapter.bean;

/**
 * Single-span motion sensor card.
 */
public class SensorBean extends WidgetBean {
    private boolean opened;

    public SensorBean(boolean opened) {
        spanSize = 1;
        viewType = WidgetType.SENSOR_WIDGET;
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
