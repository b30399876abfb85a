/*
 * Contract for loading the plugin item list, unloading a plugin by id, and checking whether a
 * plugin is enabled.
 */
package com.lt.plugin;

import android.content.Context;

import java.util.List;

public interface PluginManager {
    List<PluginItem> loadPlugins(Context context);

    void unloadPlugin(Context context, int pluginId);

    boolean isPluginEnabled(Context context, int pluginId, String packageName);
}
