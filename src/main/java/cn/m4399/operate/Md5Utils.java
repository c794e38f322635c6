/*
 * Computes a file's MD5 digest by streaming it in 16 KB chunks, and compares it with an expected
 * hex string.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Utils {

    /**
     * @return the file's MD5 as 32 lower-case hex digits, or null when it can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 makes BigInteger read the digest as positive, and %032x pads leading zeros
            // so the result always has 32 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            // Any failure, a missing file included, is logged and becomes null.
            Logger.error("MD5 of %s failed: %s", file, e.getMessage());
            return null;
        }
    }

    public static boolean verify(String path, String md5) {
        // A null expected value or an unreadable file gives false; case is ignored, so upper-case
        // hex matches.
        return md5 != null && md5.equalsIgnoreCase(md5(new File(path)));
    }
}
