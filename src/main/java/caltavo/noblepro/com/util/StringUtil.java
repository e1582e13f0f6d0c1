package caltavo.noblepro.com.util;

import android.content.Context;
import android.content.pm.PackageManager;

import caltavo.noblepro.com.R;

import java.util.Locale;

public class StringUtil {

    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * A whole number with thousands separators: 1234567 reads "1,234,567".
     */
    public static String formatString2(int value) {
        return String.format(Locale.US, "%,d", value);
    }

    /**
     * The same labels as FunctionFragment.getTextByFunction: 0x01 play/pause, 0x20 volume down,
     * 0x10 volume up, 0x04 next, 0x08 previous; any unknown code reads as play/pause.
     */
    public static String getTextByFunction(int code, Context context) {
        switch (code) {
            case 0x10:
                return context.getString(R.string.volume_up);
            case 0x20:
                return context.getString(R.string.volume_down);
            case 0x04:
                return context.getString(R.string.next_song);
            case 0x08:
                return context.getString(R.string.previous_song);
        }
        return context.getString(R.string.play_pause);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
