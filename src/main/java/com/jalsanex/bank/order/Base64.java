/*
 * Thin wrapper over java.util.Base64. Decoding uses the MIME decoder, which skips line breaks and
 * other non-alphabet characters; encoding adds no line breaks.
 */
package com.jalsanex.bank.order;

/**
 * Base64 for the order signature: decode to bytes, encode to a String.
 */
public class Base64 {
    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
