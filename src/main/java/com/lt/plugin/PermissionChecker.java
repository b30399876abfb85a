/*
 * Contract for reading one permission's status as unknown, denied or granted, requesting it, and
 * checking permissions by id.
 */
package com.lt.plugin;

import android.content.Context;

public interface PermissionChecker {
    int STATUS_UNKNOWN = -1;
    int STATUS_DENIED = 0;
    int STATUS_GRANTED = 1;

    int getStatus(Context context);

    void requestPermission(ActivityBase context);

    boolean hasPermission(Context context, int id);
}
