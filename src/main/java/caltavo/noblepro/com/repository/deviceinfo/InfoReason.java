package caltavo.noblepro.com.repository.deviceinfo;

/**
 * Why a device value could not be read.
 */
public enum InfoReason {
    NOT_SUPPORTED,
    DISCONNECTED
}
