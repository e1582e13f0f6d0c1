package caltavo.noblepro.com.ui.adapter.bean;

/**
 * A home card. viewType is one of WidgetType; spanSize is how many grid columns the card takes;
 * isSelected marks a card picked in the add dialog.
 */
public abstract class WidgetBean {
    protected int spanSize;
    public int viewType;
    public boolean isSelected;

    public int getViewType() {
        return viewType;
    }
}
