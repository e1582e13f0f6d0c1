/*
 * Holds an ENC on/off flag, an ENC level and a playing flag, starting as false, 0 and false; the
 * constructor sets the inherited spanSize to 1 and viewType to ENC_WIDGET, and the setters store
 * values unchecked.
 */
package caltavo.noblepro.com.ui.adapter.bean;

public class EncBean extends WidgetBean {
    private boolean isOn = false;
    private int encLevel = 0;
    private boolean isPlaying;

    public EncBean() {
        spanSize = 1;
        viewType = WidgetType.ENC_WIDGET;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public int getEncLevel() {
        return encLevel;
    }

    public void setEncLevel(int encLevel) {
        this.encLevel = encLevel;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
