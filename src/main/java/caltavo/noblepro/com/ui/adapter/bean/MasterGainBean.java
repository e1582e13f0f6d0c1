package caltavo.noblepro.com.ui.adapter.bean;

/**
 * Single-span master gain card. The gain is in dB, -12 to 0.
 */
public class MasterGainBean extends WidgetBean {
    private int gain;

    public MasterGainBean() {
        spanSize = 1;
        viewType = WidgetType.MASTERGAIN_WIDGET;
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
