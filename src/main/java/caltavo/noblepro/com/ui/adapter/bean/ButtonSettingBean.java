/*
 * Wraps one KeyConfig as a widget item, setting the inherited spanSize to 2 and viewType to
 * BUTTON_SETTING_WIDGET; setConfig can swap the config later.
 */
package caltavo.noblepro.com.ui.adapter.bean;

import caltavo.noblepro.com.models.KeyConfig;

public class ButtonSettingBean extends WidgetBean {

    public KeyConfig getConfig() {
        return config;
    }

    public void setConfig(KeyConfig config) {
        this.config = config;
    }

    private KeyConfig config;

    public ButtonSettingBean(KeyConfig config) {
        spanSize = 2;
        viewType = WidgetType.BUTTON_SETTING_WIDGET;
        this.config = config;
    }
}
