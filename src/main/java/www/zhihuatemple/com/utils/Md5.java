/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex, or an empty
 * string for null.
 */
package www.zhihuatemple.com.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class Md5 {

    /**
     * @return 字符串 UTF-8 字节的 MD5，32 位小写十六进制（null 时为空串）
     */
    public static String encrypt(String source) {
        if (source == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. Masking with 0xf drops the
                // sign extension of negative bytes, so the byte 0xAB yields "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
