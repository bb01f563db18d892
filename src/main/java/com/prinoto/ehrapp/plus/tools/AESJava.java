/*
 * Wraps AES so callers exchange plain text with hex text: Encrypt turns UTF-8 text into uppercase
 * hex and Decrypt reverses it. The 128 and Context variants only fix the key and IV to the class
 * constants. Both directions build a new Cipher through cipher on each call and turn any exception
 * into an empty string.
 */
package com.prinoto.ehrapp.plus.tools;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录协议的加解密: AES-128/CBC/PKCS5Padding, 密文为十六进制文本(大写), 可直接拼入URL.
 * 空或null的输入, 以及无法解密的输入, 都返回"", 不抛异常.
 * 只用java.*和javax.*(Context只作参数类型), 服务端也可直接调用.
 */
public class AESJava {
    // 本类自己的密钥和向量(各16个字符), 用于Encrypt128/Decrypt128和带Context的方法
    private static final String KEY = "YOUR_AES_KEY_128";
    private static final String IV = "YOUR_AES_IV_0128";

    /**
     * 加密(登录密码)
     */
    public static String Encrypt128(String content) {
        return Encrypt(content, KEY, IV);
    }

    /**
     * 解密(服务器返回的AppServer地址)
     */
    public static String Decrypt128(String content) {
        return Decrypt(content, KEY, IV);
    }

    public static String Encrypt(Context context, String content) {
        return Encrypt(content, KEY, IV);
    }

    public static String Decrypt(Context context, String content) {
        return Decrypt(content, KEY, IV);
    }

    /**
     * 用给定的密钥和向量加密, 返回十六进制密文
     */
    public static String Encrypt(String content, String key, String iv) {
        if (content == null || content.length() == 0) {
            return "";
        }
        try {
            // PKCS5 padding always adds 1 to 16 bytes. So the five UTF-8 bytes of "12345" become
            // one 16-byte block, which is 32 hex characters.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) {
                // b & 0xff maps the signed byte to 0-255 so a negative byte prints as two digits;
                // for example, -1 becomes FF.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 用给定的密钥和向量解密十六进制密文(大小写均可)
     */
    public static String Decrypt(String content, String key, String iv) {
        if (content == null || content.length() == 0 || content.length() % 2 != 0) {
            return "";
        }
        try {
            byte[] in = new byte[content.length() / 2];
            for (int i = 0; i < in.length; i++) {
                // Character.digit gives -1 for a non-hex character, so text such as zhangsan is
                // rejected at its first letter.
                int hi = Character.digit(content.charAt(2 * i), 16);
                int lo = Character.digit(content.charAt(2 * i + 1), 16);
                if (hi < 0 || lo < 0) {
                    return "";
                }
                in[i] = (byte) (hi * 16 + lo);
            }
            // Input that is not a whole number of 16-byte blocks, or whose padding does not check
            // out under this key, makes doFinal throw and ends in the catch.
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV strings are used as their UTF-8 bytes. The IV must be 16 bytes and the
        // key 16, 24 or 32 bytes, or init throws.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
