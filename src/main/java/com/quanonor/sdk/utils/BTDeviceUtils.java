/*
 * Guesses whether the app runs in an emulator by matching known substrings in the Build fields; a
 * single match is enough.
 */
package com.quanonor.sdk.utils;

import android.os.Build;

import java.util.Locale;

public class BTDeviceUtils {

    /**
     * True when the build looks like an emulator (a PC) rather than a phone.
     */
    public static boolean checkIsNotRealPhone() {
        // Lowercased with Locale.US so matching does not depend on the device language;
        // MANUFACTURER and BRAND below are compared as they are, case-sensitively.
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);
        String hardware = Build.HARDWARE.toLowerCase(Locale.US);
        return fingerprint.startsWith("generic") || fingerprint.contains("vbox")
                || model.contains("emulator") || model.contains("android sdk built for")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
