/*
 * Callback through which a request's outcome and reply bundle reach a listener.
 */
package com.obvivio.mobile.lib;

import android.os.Bundle;

public interface DataListener {
    void event(int requestCode, boolean completed, boolean success, Bundle bundle);
}
