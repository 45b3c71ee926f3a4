/*
 * Converts hex strings to bytes using a 256-entry lookup table that is built once, when the class
 * loads, from the digit list.
 */
package app.billing;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Util class for hex decoding.
 */
public class HexCodec {

    public static final Pattern printablePattern = Pattern.compile("[^ \u3000\\x01-\\x1f\\x7f\\u205f-\\u206f\\u2028-\\u202f\\u2000-\\u200f]+");

    public static final String[] hexDigits = new String[]{
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "A", "B", "C", "D", "E", "F"
    };

    /**
     * Indexed by character code. Any character that is not a hex digit maps to 0, and characters
     * must be below 256.
     */
    public static final int[] hexValues = new int[256];

    // initialize the hex values kvs
    static {
        Arrays.fill(hexValues, 0);
        for (int i = 0, len = hexDigits.length; i < len; i++) {
            String digit = hexDigits[i];
            hexValues[digit.charAt(0)] = i;
            // Both cases map to the same value, so "a" and "A" each give 10.
            hexValues[digit.toLowerCase().charAt(0)] = i;
        }
    }

    public static byte[] hexToBytes(String str) {
        int hexLenSrc = str == null ? 0 : str.length();
        if (hexLenSrc == 0) {
            return new byte[0];
        }

        int hexLen = hexLenSrc;
        // An odd length gets a trailing 0, so "ABC" decodes as "ABC0", giving {0xAB, 0xC0}.
        if (hexLen % 2 != 0) {
            str = str + "0";
            hexLen++;
        }

        byte[] out = new byte[hexLen / 2];

        for (int n = 0; n < hexLen; n += 2) {
            char v1 = str.charAt(n);
            char v2 = str.charAt(n + 1);
            // The high nibble is shifted left 4 and ORed with the low one: "a1" gives 10<<4 | 1 =
            // 161, stored as byte -95.
            out[n >> 1] = (byte) ((hexValues[v1] << 4) | (hexValues[v2]));
        }
        return out;
    }

}
