// Stand-in for the VK Android SDK (can't be had here): computes the SHA-1 fingerprints of a
// package's signing certificates (upper-case hex), as VK's app settings ask for.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class VKUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private VKUtil() {
    }

    /** One fingerprint per signature; an empty array when the package or its signatures are unknown. */
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        Signature[] signatures;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
        if (signatures == null) {
            return new String[0];
        }
        String[] fingerprints = new String[signatures.length];
        try {
            for (int i = 0; i < signatures.length; i++) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                byte[] digest = sha1.digest(signatures[i].toByteArray());
                char[] hex = new char[digest.length * 2];
                for (int j = 0; j < digest.length; j++) {
                    hex[2 * j] = HEX[(digest[j] >> 4) & 0xF];
                    hex[2 * j + 1] = HEX[digest[j] & 0xF];
                }
                fingerprints[i] = new String(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
        return fingerprints;
    }
}
