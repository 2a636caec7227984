/*
 * Helpers for WeChat Pay style requests: random nonce strings, request signatures, second and
 * millisecond timestamps, and uppercase hex digests. generateSignature joins the parameters into a
 * sorted key=value string ending in the API key, then hashes it with MD5 or HMAC-SHA256 according
 * to the sign type. Both digest methods turn bytes into hex with the same zero-padding loop, so
 * their output is always uppercase and two characters per byte.
 */
package com.galvivo.iapv4.wechat;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WXPayUtil {

    /**
     * Alphabet of 62 characters, digits then lower and upper case letters; generateNonceStr picks
     * from it by a random index.
     */
    private static final String SYMBOLS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * A SecureRandom is used so that one nonce cannot be predicted from earlier ones, and a single
     * instance is shared by all calls.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * 获取随机字符串 Nonce Str
     *
     * @return String 随机字符串
     */
    public static String generateNonceStr() {
        // Always 32 characters, each drawn on its own from the 62 symbols, so repeated characters
        // are possible.
        char[] nonceChars = new char[32];
        for (int index = 0; index < nonceChars.length; ++index) {
            nonceChars[index] = SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length()));
        }
        return new String(nonceChars);
    }

    /**
     * 生成签名
     *
     * @param data 待签名数据
     * @param key  API密钥
     * @return 签名
     */
    public static String generateSignature(final Map<String, String> data, String key, WXPayConstants.SignType signType) throws Exception {
        Set<String> keySet = data.keySet();
        String[] keyArray = keySet.toArray(new String[keySet.size()]);
        // Keys are sorted in natural String order, so the same map always gives the same string,
        // e.g. {b=2, a=1} with key K gives a=1&b=2&key=K.
        Arrays.sort(keyArray);
        StringBuilder sb = new StringBuilder();
        for (String k : keyArray) {
            // An existing sign entry is skipped, so the signature never covers itself.
            if (k.equals("sign")) {
                continue;
            }
            // Values that are blank after trimming are left out, and the kept values are also
            // trimmed; every value must be non-null, because each one is dereferenced here.
            if (data.get(k).trim().length() > 0) // 参数值为空，则不参与签名
                sb.append(k).append("=").append(data.get(k).trim()).append("&");
        }
        // The key goes last, after the trailing ampersand of the final pair; with no usable pairs
        // the string is just key=K.
        sb.append("key=").append(key);
        if (WXPayConstants.SignType.MD5.equals(signType)) {
            // For MD5 the key is only part of the hashed text, while for HMAC-SHA256 it is also
            // the MAC key.
            return MD5(sb.toString()).toUpperCase();
        } else if (WXPayConstants.SignType.HMACSHA256.equals(signType)) {
            return HMACSHA256(sb.toString(), key);
        } else {
            // Any other sign type, null included, ends in this checked Exception, so callers must
            // handle it.
            throw new Exception(String.format("Invalid sign_type: %s", signType));
        }
    }

    /**
     * 获取当前时间戳，单位秒
     */
    public static long getCurrentTimestamp() {
        // Integer division truncates, e.g. 12999 ms gives 12 s.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获取当前时间戳，单位毫秒
     */
    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    /**
     * 生成 HMACSHA256
     *
     * @param data 待处理数据
     * @param key  密钥
     * @return 加密结果
     * @throws Exception
     */
    public static String HMACSHA256(String data, String key) throws Exception {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        sha256_HMAC.init(secret_key);

        byte array[] = sha256_HMAC.doFinal(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte item : array) {
            // OR-ing with 0x100 gives a three-digit hex string, so substring(1, 3) keeps exactly
            // two digits with the leading zero, e.g. byte 0x0A becomes 0x10A, then "10a", then
            // "0a".
            sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
        }
        // HMAC-SHA256 gives 32 bytes, so the result is 64 uppercase hex characters.
        return sb.toString().toUpperCase();
    }

    /**
     * 生成 MD5
     *
     * @param data 待处理数据
     * @return 加密结果
     */
    public static String MD5(String data) throws Exception {
        java.security.MessageDigest md = MessageDigest.getInstance("MD5");
        // MD5 gives 16 bytes, so the result is 32 uppercase hex characters, built the same way as
        // in HMACSHA256.
        byte[] array = md.digest(data.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte item : array) {
            sb.append(Integer.toHexString((item & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString().toUpperCase();
    }

}
