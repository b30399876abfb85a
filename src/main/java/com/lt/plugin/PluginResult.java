/*
 * Base result sink; the two-argument send passes needKeep as false, and the three-argument form
 * does nothing unless overridden.
 */
package com.lt.plugin;

public abstract class PluginResult {
    public void sendResult(int code, String message) {
        sendResult(code, message, false);
    }

    public void sendResult(int code, String message, boolean needKeep) {

    }
}
