package com.lt.plugin;

import android.app.Activity;

/**
 * The host's activity that plugin actions run on; dialogs show on it.
 */
public class ActivityBase extends Activity {
}
