package caltavo.noblepro.com.models;

/**
 * The home cards' view types in display order, stored as JSON in the widget record.
 */
public class WidgetListBean {
    private int[] types;

    public int[] getTypes() {
        return types;
    }

    public void setTypes(int[] types) {
        this.types = types;
    }
}
