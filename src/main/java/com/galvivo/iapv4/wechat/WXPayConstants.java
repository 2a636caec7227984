/*
 * Holds the signature algorithm choice shared by the pay signing helpers.
 */
package com.galvivo.iapv4.wechat;

/**
 * Constants of the WeChat pay signing helpers.
 */
public class WXPayConstants {
    /**
     * How WXPayUtil.generateSignature signs the request fields.
     */
    public enum SignType {
        MD5, HMACSHA256
    }
}
