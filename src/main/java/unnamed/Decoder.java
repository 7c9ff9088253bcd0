/*
 * Turns an encoded string into a title and a body held in static fields. decodeChecked checks the
 * trailing '=' padding, base64Decode unpacks the characters into the static data buffer, decrypt
 * undoes a rolling XOR over that buffer in place, and the bytes are then split into title and
 * body. The buffer and the results are shared statics, so each call overwrites the previous one,
 * and decrypt only works after base64Decode has filled data.
 */
package unnamed;

public final class Decoder {
    public static String title;
    public static String body;
    private static byte[] data;
    private static int dataLength;

    /**
     * Creating an instance only clears the shared results; the decode methods themselves are
     * static.
     */
    public Decoder() {
        Decoder.title = null;
        Decoder.body = null;
    }

    public static boolean decode(final String s) {
        return decodeChecked(s, 0);
    }

    /**
     * Returns false when more than two trailing '=' are found and otherwise fills title and body
     * and returns true; the padding count stops at index 1, so the first character is never
     * counted as padding.
     */
    public static boolean decodeChecked(final String s, final int n) {
        System.out.println(new StringBuffer().append("cypher = ").append(s).toString());
        Decoder.title = "";
        Decoder.body = "";
        final char[] charArray = s.toCharArray();
        final int n2 = charArray.length - 1;
        int n3 = 0;
        int i = n2;
        while (i > 0) {
            if (charArray[i] != '=') {
                break;
            }
            --i;
            ++n3;
        }
        if (n3 > 2) {
            return false;
        }
        // this scan accepts every character
        int j;
        for (j = 0; j <= i; ++j) {
        }
        if (j < i) {
            return false;
        }
        // The full length is passed, and base64Decode rounds it down to a multiple of 4 itself.
        base64Decode(charArray, charArray.length);
        decrypt();
        // first byte is the title length, followed by the title and then the body as UTF-16LE
        final byte b = Decoder.data[0];
        final StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();
        for (int k = 0; k < b; ++k) {
            sb.append((char)Decoder.data[k + 1]);
        }
        // Each body character takes a low byte then a high byte, so bytes 0x41, 0x00 give 'A';
        // reading starts right after the b title bytes.
        for (int l = b + 1; l < Decoder.dataLength; l += 2) {
            sb2.append((char)(Decoder.data[l + 1] << 8 & 0xFF00 | (Decoder.data[l] & 0xFF)));
        }
        Decoder.title = sb.toString();
        Decoder.body = sb2.toString();
        return true;
    }

    // XOR with a rolling key seeded by the first byte
    private static void decrypt() {
        // Byte 0 is only the seed and is never XORed, which is why decodeChecked can read it
        // afterwards as the title length.
        int n = Decoder.data[0] & 0xFF;
        for (int i = 1; i < Decoder.dataLength; ++i) {
            Decoder.data[i] ^= (byte) (n & 0xFF);
            // The next key is the current key rotated right by one bit within 8 bits, XORed with
            // the byte just decrypted; from key 0x03 the rotation alone gives 0x81.
            n = ((n >>> 1 | n << 7) & 0xFF ^ (Decoder.data[i] & 0xFF)) & 0xFF;
        }
    }

    // custom alphabet: digits, upper case, lower case, '+', '/'; groups are little-endian
    private static void base64Decode(final char[] array, final int n) {
        int n2 = 0;
        // Masking with 0xFFFC rounds the length down to a multiple of 4, so stray trailing
        // characters are ignored.
        final int n3 = n & 0xFFFC;
        if (array[n3 - 2] == '=') {
            n2 = 2;
        }
        else if (array[n3 - 1] == '=') {
            n2 = 1;
        }
        // Each 4-character group yields 3 bytes, one '=' drops 1 byte and two drop 2; for 8
        // characters ending in "==", n4 is 7 and dataLength ends as 4.
        final int n4 = n3 / 4 * 3 + 1;
        final byte[] array2 = new byte[n4 + 1];
        for (int i = 0; i <= n2; ++i) {
            array2[n4 - i] = 0;
        }
        final int n5 = n4 - n2;
        Decoder.data = array2;
        Decoder.dataLength = n5 - 1;
        int n6 = 0;
        int n7 = 0;
        while (n7 < n3) {
            int n8 = 0;
            // Walking the group from its last character to its first puts the first character in
            // the lowest 6 bits; characters outside the alphabet, '=' included, count as 0.
            for (int n9 = n7 + 3; n9 >= n7; --n9) {
                byte b = 0;
                if (array[n9] == '/') {
                    b = 63;
                }
                else if (array[n9] == '+') {
                    b = 62;
                }
                else if (array[n9] >= '0' && array[n9] <= '9') {
                    b = (byte)(array[n9] - 48);
                }
                else if (array[n9] >= 'A' && array[n9] <= 'Z') {
                    b = (byte)(array[n9] - 65 + 10);
                }
                else if (array[n9] >= 'a' && array[n9] <= 'z') {
                    b = (byte)(array[n9] - 97 + 36);
                }
                n8 = (n8 << 6 | (b & 0xFF));
            }
            // The 24 bits are stored low byte first.
            array2[n6] = (byte)(n8 & 0xFF);
            array2[n6 + 1] = (byte)(n8 >>> 8);
            array2[n6 + 2] = (byte)(n8 >>> 16);
            n6 += 3;
            n7 += 4;
        }
    }

    static {
        Decoder.data = null;
        Decoder.dataLength = 0;
    }
}
