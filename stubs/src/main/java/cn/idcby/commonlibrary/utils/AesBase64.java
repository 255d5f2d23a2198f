// Stand-in for cn.idcby.commonlibrary, a vendor library that can't be had: AES/ECB/PKCS5Padding
// with the key's UTF-8 bytes zero-padded (or cut) to 16, the result in Base64 without line breaks.
package cn.idcby.commonlibrary.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesBase64 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String aesEncrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
