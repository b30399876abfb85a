package com.lt.plugin;

/**
 * A plugin as listed by PluginManager.loadPlugins.
 */
public class PluginItem {
}
