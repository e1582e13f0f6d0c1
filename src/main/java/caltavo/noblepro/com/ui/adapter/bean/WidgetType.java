/*
 * Distinct integer codes 1 to 7 stored as viewType. Each widget bean in this package sets one
 * fixed code in its constructor.
 */
package caltavo.noblepro.com.ui.adapter.bean;

public class WidgetType {
    public final static int ANC_WIDGET = 0x01;
    public final static int MASTERGAIN_WIDGET = 0x02;
    public final static int ENC_WIDGET = 0x03;
    public final static int SENSOR_WIDGET = 0x04;
    public final static int EQ_WIDGET = 0x05;
    public final static int BUTTON_SETTING_WIDGET = 0x06;
    public final static int GAME_WIDGET = 0x07;

}
