package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the OAID library's cached identifier: register asks {@link DeviceID} once and keeps
 * the OAID it gets; getOAID returns that OAID, "" when none was got.
 */
public class DeviceIdentifier {

    private static volatile String oaid = "";

    public static void register(Application application) {
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                oaid = result == null ? "" : result;
            }

            @Override
            public void onOAIDGetError(Exception error) {
            }
        });
    }

    /**
     * Register's lookup always errors with this DeviceID stub, so oaid stays empty.
     */
    public static String getOAID(Context context) {
        return oaid;
    }
}
