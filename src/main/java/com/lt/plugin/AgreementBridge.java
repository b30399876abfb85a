package com.lt.plugin;

import android.content.Context;

/**
 * Lets the host show the agreement dialog at start.
 */
public interface AgreementBridge {
    /**
     * The result comes back through the callback as a Boolean, not as a return value.
     */
    void showAgreement(Context context, ResultCallback<Boolean> callback);
}
