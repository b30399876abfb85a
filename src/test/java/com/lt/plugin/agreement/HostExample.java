package com.lt.plugin.agreement;

import android.app.Dialog;

import com.lt.plugin.ActivityBase;
import com.lt.plugin.PluginResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part: calls the action named by -Daction on Agreement by name, with the JSON object
 * in -Dparams (none when absent), and prints each result it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        ActivityBase activity = Robolectric.setupActivity(ActivityBase.class);
        // Malformed JSON in -Dparams fails before the action is called.
        String params = System.getProperty("params");
        // getMethod needs this exact signature; an unknown action throws NoSuchMethodException,
        // and a missing -Daction throws NullPointerException.
        Agreement.class.getMethod(System.getProperty("action"), JSONObject.class, ActivityBase.class, PluginResult.class)
                .invoke(new Agreement(), params == null ? null : new JSONObject(params), activity, new PluginResult() {
                    @Override
                    public void sendResult(int code, String message, boolean needKeep) {
                        System.out.println("code " + code + ", message \"" + message + "\"");
                    }
                });
        // Null when the action opened no dialog during this run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            System.out.println("dialog showing: " + dialog.isShowing());
        }
    }
}
