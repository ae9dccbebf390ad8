/*
 * Reads the signing certificate of the named package and returns its digest under the given
 * algorithm as upper-case hex pairs joined by colons. A 20-byte SHA1 digest becomes 20 pairs and
 * 19 colons, 59 characters in all.
 */
package com.velvalix.myapp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名信息
 */
public class AppInfoUtils {

    /**
     * 包的第一个签名按 type（如 "SHA1"、"MD5"）求摘要，冒号分隔的大写十六进制；取不到时为 ""
     */
    public static String getSingInfo(Context context, String packageName, String type) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is digested; a package with none gives "".
            if (signatures == null || signatures.length == 0) return "";
            MessageDigest md = MessageDigest.getInstance(type);
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(':');
                // %02X keeps leading zeros, so byte 0x0A prints "0A", and a negative byte is
                // formatted as unsigned, so -1 prints "FF".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown package or an unsupported algorithm name, yields ""
            // instead of an exception.
            return "";
        }
    }
}
