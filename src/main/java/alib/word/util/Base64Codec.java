package alib.word.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 encoding of the word database's text columns (items.key, display, content_data).
 */
public class Base64Codec {

    /** Base64 text to its bytes. */
    public byte[] decode(String base64) {
        // DEFAULT accepts input with line breaks; text that is not valid Base64 throws
        // IllegalArgumentException.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public byte[] decodeBytes(String base64) {
        return decode(base64);
    }

    /** UTF-8 text to its Base64 form, as bytes. */
    public byte[] encode(String text) {
        // NO_WRAP gives one line with no breaks, as stored in the columns.
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Bytes to text, e.g. the Base64 bytes of encode as the text stored in items.key. */
    public static String decode(byte[] bytes) {
        // This static overload goes the other way to decode(String): it reads the bytes as UTF-8.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
