/*
 * Contract for a plugin action run directly or asynchronously, reporting through a result
 * callback.
 */
package com.lt.plugin;

public interface PluginAction {
    public void execute(ActivityBase bridge, PluginResult callbackContext);

    public void executeAsync(ActivityBase bridge, PluginResult callbackContext);
}
