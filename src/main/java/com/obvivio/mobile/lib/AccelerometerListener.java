package com.obvivio.mobile.lib;

/**
 * Interface for listener for shake events
 */

public interface AccelerometerListener {
    /**
     * Called when there is a shake event
     * @param force The force of the shake event
     */
    void onShake(float force);
}
