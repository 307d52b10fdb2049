/*
 * Holds a single public, mutable static string, keyString.
 */
package com.obtaza.media;

public class KeyConstants {
    public static String keyString="BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";
}
