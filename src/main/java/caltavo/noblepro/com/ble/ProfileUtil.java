/*
 * Groups five private static string constants named after device profiles; being private, they can
 * be reached only inside this class.
 */
package caltavo.noblepro.com.ble;

public class ProfileUtil {
    private static final String DFU_PROFILE = "";
    private static final String GERNERIC_SETTING_PROFILE = "";
    private static final String ANC_TUNING_PROFILE = "";
    private static final String BUTTON_CUSTOMIZATION_PROFILE = "";
    private static final String EQ_PROFILE = "";
}
