package com.galvevik.jp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * The app's one preferences file. A value may have been stored as a String or as an int
 * (TimeLenFlag is both), so the getters read either type. The remembered login lives in a file
 * of its own, so that clear() at logout leaves it.
 */
public class SPUtil {

    private static final String FILE = "jp_sp";
    private static final String LOGIN_FILE = "jp_login";
    private static final String REMEMBER = "remember_pwd";
    private static final String REMEMBER_NAME = "remember_name";
    private static final String REMEMBER_PWD = "remember_password";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Returns null when the key is absent. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String def) {
        Object value = sp(context).getAll().get(key);
        return value == null ? def : String.valueOf(value);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int def) {
        Object value = sp(context).getAll().get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        Object value = sp(context).getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }

    private static SharedPreferences login(Context context) {
        return context.getSharedPreferences(LOGIN_FILE, Context.MODE_PRIVATE);
    }

    /** Whether the login screen should fill in the remembered name and password. */
    public static boolean readPassword(Context context) {
        return login(context).getBoolean(REMEMBER, false);
    }

    public static void readFromPre(Context context, EditText name, EditText pwd) {
        name.setText(login(context).getString(REMEMBER_NAME, ""));
        pwd.setText(login(context).getString(REMEMBER_PWD, ""));
    }

    public static void saveToPre(Context context, String name, String pwd, boolean remember) {
        login(context).edit().putBoolean(REMEMBER, remember)
                .putString(REMEMBER_NAME, remember ? name : "")
                .putString(REMEMBER_PWD, remember ? pwd : "").apply();
    }
}
