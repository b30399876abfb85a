/*
 * Contract for a plugin screen that supplies a view, carries an integer id, and receives host
 * lifecycle and configuration-change callbacks.
 */
package com.lt.plugin;

import android.content.res.Configuration;
import android.view.View;

public interface PluginPage {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void setId(int id);

    int getId();

    View getView();

    void onConfigurationChanged(Configuration newConfig);
}
