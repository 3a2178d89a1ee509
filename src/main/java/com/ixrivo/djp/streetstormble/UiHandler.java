/*
 * Handler whose handleMessage ignores every message delivered to it.
 */
package com.ixrivo.djp.streetstormble;

import android.os.Handler;
import android.os.Message;

final class UiHandler extends Handler {

    public void handleMessage(final Message message) {
    }
}
