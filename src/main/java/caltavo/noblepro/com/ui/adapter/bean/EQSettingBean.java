/*
 * Holds an EQ on/off flag and a selected index that starts at 0 and is stored unchecked; the
 * constructor sets spanSize 1 and viewType EQ_WIDGET.
 */
package caltavo.noblepro.com.ui.adapter.bean;

public class EQSettingBean extends WidgetBean {
    private boolean isEqOn;
    private int selectedIndex = 0;

    public EQSettingBean() {
        spanSize = 1;
        viewType = WidgetType.EQ_WIDGET;
    }

    public boolean isEqOn() {
        return isEqOn;
    }

    public void setEqOn(boolean isEqOn) {
        this.isEqOn = isEqOn;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
