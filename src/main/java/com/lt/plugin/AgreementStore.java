package com.lt.plugin;

import android.content.Context;

/**
 * Keeps whether the user agreed in the app's preferences and hands results on to the host.
 */
public class AgreementStore {
    private static final String PREFS = "plugin_agreement";
    private static final String KEY_AGREED = "agreed";

    public static void setAgreed(Context context, boolean agreed) {
        // apply saves in the background, but isAgreed in the same process sees the new value at
        // once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, agreed).apply();
    }

    public static boolean isAgreed(Context context) {
        // Never stored reads as not agreed.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    public static void sendResult(int code, String message, PluginResult result) {
        result.sendResult(code, message);
    }
}
