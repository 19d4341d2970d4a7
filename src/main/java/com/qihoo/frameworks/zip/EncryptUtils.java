/*
 * Hashing and encoding helpers: MD5 to lower-case hex, DES encryption turned into Base64 and
 * URL-encoded text, and URL-parameter extraction. encrypt chains desEncrypt with the class key,
 * then URL-encoding; failures inside are absorbed.
 */
package com.qihoo.frameworks.zip;

import android.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class EncryptUtils {
    private static final String secretKey = "CHANGEME";

    private static final String logTag = "EncodeUtils";

    /**
     * Maps each byte to 0..255 and writes two hex digits, padding with 0 below 16, so byte -1
     * gives ff and byte 10 gives 0a. Returns null if hashing throws, for instance on a null value.
     */
    public static String md5(final String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuffer sb = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }

    public static String encrypt(String content) {
        String str = desEncrypt(content, secretKey);
        String result = URLEncoder.encode(str);
        String msg="original_" + content + "_des_" + str + "_base64_ encoded_" + result;
        return result;
    }

    private static void log(String msg) {
    }

    /**
     * The same key bytes are both the DES key and the CBC IV, so equal input always gives equal
     * output. Base64.DEFAULT adds line breaks, which the later URL-encoding escapes. Returns empty
     * on any failure.
     */
    private static String desEncrypt(String content, String secretKey) {
        String result = "";
        try {
            DESKeySpec desKeySpec = new DESKeySpec(secretKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key,
                    new IvParameterSpec(secretKey.getBytes()));
            byte[] ori = cipher.doFinal(content.getBytes());
            result = new String(Base64.encode(ori,
                    Base64.DEFAULT));
        } catch (Exception e) {
        }
        return result;
    }

    private static String base64Encode(String input) {
        return Base64
                .encodeToString(input.getBytes(), Base64.DEFAULT);
    }

    private static String urlEncode(String content) {
        return URLEncoder.encode(content);
    }

    /**
     * The loop keeps the last url= value that is followed by an ampersand. A value at the very end
     * with no ampersand is not matched and gives empty. Example: a?url=x%2Fy&b=1 gives x/y.
     */
    private static String extractUrlParam(String realUrl) {
        final Pattern p = Pattern.compile("url=([^&]+)&");
        final Matcher matcher = p.matcher(realUrl);
        String url = "";
        while (matcher.find()) {
            url = matcher.group(1);
        }
        return URLDecoder.decode(url);
    }
}
