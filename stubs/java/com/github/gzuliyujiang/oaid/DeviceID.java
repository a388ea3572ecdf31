package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the OAID library's lookup. This device has no OAID provider (no vendor identity
 * service), so every lookup reports an error to the getter, on the calling thread.
 */
public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("no OAID provider on this device"));
    }
}
