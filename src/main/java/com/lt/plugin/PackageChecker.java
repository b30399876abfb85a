/*
 * Contract for asking whether a package is installed, optionally also matching a named version
 * field against a value.
 */
package com.lt.plugin;

import android.content.Context;

public interface PackageChecker {
    boolean isInstalled(Context context, String packageName);

    boolean isInstalledWith(Context context, String packageName, String versionField, String versionValue,
                            boolean isNullIgnore);
}
