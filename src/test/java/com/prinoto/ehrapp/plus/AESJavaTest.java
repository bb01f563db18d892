/*
 * Checks AESJava round trips, its uppercase hex output, and the empty string it returns for empty,
 * null and malformed input.
 */
package com.prinoto.ehrapp.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.prinoto.ehrapp.plus.tools.AESJava;

import org.junit.Test;

import java.net.URLEncoder;

/** The AES rules of the login protocol. */
public class AESJavaTest {
    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "0392039203920300";

    @Test
    public void encrypt128IsReadBackByDecrypt128() {
        String server = "https://www.primary-server.example/ehr/applogin.aspx";
        String cipher = AESJava.Encrypt128("  " + server + "    ");
        assertTrue(cipher.matches("[0-9A-F]+"));
        // The leading and trailing spaces come back with the plaintext, so they are stripped
        // before comparing.
        assertEquals(server, AESJava.Decrypt128(cipher).replace(" ", ""));
    }

    @Test
    public void keyedEncryptIsUrlSafeAndReadBack() throws Exception {
        String account = "张三 zhang+san@corp/1";
        String cipher = AESJava.Encrypt(account, KEY, IV);
        // URLEncoder leaves 0-9 and A-F unchanged, so this equality shows the hex needs no
        // escaping in a URL.
        assertEquals(cipher, URLEncoder.encode(cipher, "UTF-8"));
        assertEquals(account, AESJava.Decrypt(cipher, KEY, IV));
        // Lowercase hex decodes too, because Character.digit accepts both cases.
        assertEquals(account, AESJava.Decrypt(cipher.toLowerCase(), KEY, IV));
        // The Context overloads run here with a null Context and use the class's own key and IV.
        assertEquals("12345", AESJava.Decrypt(null, AESJava.Encrypt(null, "12345")));
        // another key does not read it back
        assertNotEquals(account, AESJava.Decrypt(cipher, "YOUR_AES_KEY_128", IV));
    }

    @Test
    public void emptyNullAndUnreadableInputGiveEmptyText() {
        assertEquals("", AESJava.Encrypt("", KEY, IV));
        assertEquals("", AESJava.Encrypt(null, KEY, IV));
        assertEquals("", AESJava.Decrypt(null, KEY, IV));   // no JPushClientKey cookie
        assertEquals("", AESJava.Encrypt128(""));
        assertEquals("", AESJava.Decrypt128(null));
        // z is not a hex digit, so decoding stops before any decryption.
        assertEquals("", AESJava.Decrypt(null, "zhangsan"));  // a plain stored account
        // Three bytes are not a whole 16-byte block, so doFinal throws and the catch returns the
        // empty string.
        assertEquals("", AESJava.Decrypt128("ABCDEF"));      // not a whole block
    }
}
