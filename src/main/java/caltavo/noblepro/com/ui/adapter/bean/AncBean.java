/*
 * Holds an ANC level and on/off flag for one widget; the constructor takes the level and sets the
 * inherited spanSize to 1 and viewType to ANC_WIDGET.
 */
package caltavo.noblepro.com.ui.adapter.bean;

public class AncBean extends WidgetBean {
    private int ancLevel = 0;
    private boolean isAncOn = false;

    public AncBean(int ancLevel) {
        this.ancLevel = ancLevel;
        spanSize = 1;
        viewType = WidgetType.ANC_WIDGET;
    }

    public boolean isAncOn() {
        return isAncOn;
    }

    public void setAncOn(boolean ancOn) {
        isAncOn = ancOn;
    }

    public int getAncLevel() {
        return ancLevel;
    }

    public void setAncLevel(int ancLevel) {
        this.ancLevel = ancLevel;
    }
}
