/*
 * Holds a multiOn flag given at construction, with the inherited spanSize set to 1 and viewType
 * set to GAME_WIDGET.
 */
package caltavo.noblepro.com.ui.adapter.bean;

public class GameBean extends WidgetBean {

    public GameBean(boolean multiOn) {
        spanSize = 1;
        viewType = WidgetType.GAME_WIDGET;
        this.multiOn = multiOn;
    }

    private boolean multiOn;

    public boolean isMultiOn() {
        return multiOn;
    }

    public void setMultiOn(boolean multiOn) {
        this.multiOn = multiOn;
    }
}
