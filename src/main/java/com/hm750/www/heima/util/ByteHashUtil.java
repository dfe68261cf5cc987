/*
 * Computes MD5 over the whole array with MessageDigest and writes each digest byte as two hex
 * digits.
 */
package com.hm750.www.heima.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字节数组的 MD5 摘要（小写十六进制），用作文件名
 */
public class ByteHashUtil {

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps the byte unsigned, so -1 prints as ff; 16 digest bytes
                // give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
