package com.welbelix.fusionsdk.util;

import java.util.Base64;

/** 标准Base64 (no line breaks), on java.util.Base64 so it also runs on a plain JVM */
public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String str) {
        return Base64.getDecoder().decode(str);
    }
}
