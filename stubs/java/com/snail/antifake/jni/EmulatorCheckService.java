package com.snail.antifake.jni;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import midsdk.device.emulator.EmulatorChecker;

/**
 * Stand-in for the anti-fake library's emulator-check service: binding it gives an
 * {@link EmulatorChecker} that judges the device from its Build fields.
 */
public class EmulatorCheckService extends Service {

    private final EmulatorChecker.Stub binder = new EmulatorChecker.Stub() {
        @Override
        public boolean isEmulator() {
            return isEmulatorBuild();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** True when the Build fields name a stock emulator image (goldfish/ranchu, sdk products, generic builds). */
    static boolean isEmulatorBuild() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
