/*
 * Holds one process-wide slot for a pending activity-result callback. A share sets its
 * ResultListener before starting another activity, and whoever receives the result calls
 * onResultListener, which delivers it and empties the slot.
 */
package com.qualelio.taomeesdk;

import android.content.Intent;

/**
 * Hands an activity result back to the share that started that activity.
 */
public class IQualelioThirdListener {
    private static final IQualelioThirdListener instance = new IQualelioThirdListener();
    private ResultListener listener;

    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    public static IQualelioThirdListener getInstance() {
        return instance;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The listener set last gets the result once.
     */
    public void onResultListener(int requestCode, int resultCode, Intent data) {
        // The slot is emptied before the call, so a listener set from inside onResult survives,
        // and a second result with no new listener is dropped.
        ResultListener current = listener;
        listener = null;
        if (current != null) {
            current.onResult(requestCode, resultCode, data);
        }
    }
}
