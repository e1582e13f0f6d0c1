/*
 * Reads and writes a few app settings in the private SharedPreferences file named by KISSB_TECH,
 * and each static method opens that file from the Context it is given. When a key is absent, the
 * getters return a fixed default: true for both first-time flags and the one-line flag, false for
 * EQ on, an empty string for the two records, and 0 for the selected EQ index. The setters call
 * commit(), which writes synchronously on the calling thread, and its success result is discarded.
 */
package caltavo.noblepro.com.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePreferenHelper {
    /**
     * Public so that other code can open the same preferences file.
     */
    public static final String KISSB_TECH = "kissbtech";
    private static final String FIRST_TIME = "firsttime";
    private static final String FIRST_TIME_SET_EQ = "firsttimeseteq";
    private static final String IS_ONE_LINE = "is_one_line";
    private static final String IS_EQ_ON = "";
    private static final String EQ_RECORD = "eq_record";
    private static final String WIDGET_RECORD = "widget_record";
    private static final String SELECT_EQ_INDEX = "select_eq_index";
    private SharePreferenHelper instance;


    /**
     * Stays true until saveFirstTime stores false.
     */
    public static boolean isFirstTime(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getBoolean(FIRST_TIME, true);
    }

    public static boolean isFirstTimeSetEq(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getBoolean(FIRST_TIME_SET_EQ, true);
    }

    public static boolean isOneLine(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getBoolean(IS_ONE_LINE, true);
    }

    /**
     * Every setter follows this pattern: open the file, edit one key, commit.
     */
    public static void setOneLine(Context context, boolean isOneLine) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(IS_ONE_LINE, isOneLine);
        editor.commit();
    }

    public static void setFirstTimeSetEq(Context context, boolean firstTimeSetEq) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(FIRST_TIME_SET_EQ, firstTimeSetEq);
        editor.commit();
    }

    public static boolean isEqOn(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getBoolean(IS_EQ_ON, false);
    }

    public static void saveEqOn(Context context, boolean isEqOn) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(IS_EQ_ON, isEqOn);
        editor.commit();
    }

    public static void saveFirstTime(Context context, boolean firstTime) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(FIRST_TIME, firstTime);
        editor.commit();
    }

    public static String getEqRecord(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getString(EQ_RECORD, "");
    }

    public static void saveEqRecord(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(EQ_RECORD, name);
        editor.commit();
    }

    public static String getWidgetRecord(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getString(WIDGET_RECORD, "");
    }

    public static void saveWidgetRecord(Context context, String widget) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(WIDGET_RECORD, widget);
        editor.commit();
    }

    /**
     * 0 comes back both before any save and after index 0 is saved, so callers cannot tell the two
     * apart.
     */
    public static int getSelectEqIndex(Context context) {
        return context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE).getInt(SELECT_EQ_INDEX, 0);
    }

    public static void saveSelectEqIndex(Context context, int selectEqIndex) {
        SharedPreferences preferences = context.getSharedPreferences(KISSB_TECH, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(SELECT_EQ_INDEX, selectEqIndex);
        editor.commit();
    }
}
