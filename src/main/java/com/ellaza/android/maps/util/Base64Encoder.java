/*
 * Encodes bytes as Base64 text using the standard 64-character alphabet, held once as bytes and
 * once as chars. encodeWithCharset writes into a byte array, breaks lines with '\n' after each 76
 * output characters and turns the bytes into a String with the given charset. encodeSpaced builds
 * the text in a StringBuffer and inserts spaces instead of line breaks. Both encode whole 3-byte
 * groups first, then pad one leftover byte with "==" or two with "=".
 */
package com.ellaza.android.maps.util;

import java.io.UnsupportedEncodingException;

public class Base64Encoder {

    private static final byte[] encodeTable = { (byte) 'A', (byte) 'B',
            (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G',
            (byte) 'H', (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L',
            (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P', (byte) 'Q',
            (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V',
            (byte) 'W', (byte) 'X', (byte) 'Y', (byte) 'Z', (byte) 'a',
            (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
            (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k',
            (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o', (byte) 'p',
            (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u',
            (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
            (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
            (byte) '+', (byte) '/' };

    private static final char[] encodeChars = new String(
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/")
            .toCharArray();

    public static String encodeWithCharset(byte[] raw, String charSet)
            throws UnsupportedEncodingException {
        int c;
        int c1;
        int c2;
        int c3;
        int bytesWritten = 0;
        // The buffer allows 4 chars per 3 input bytes, plus room for newlines and padding. For 4
        // input bytes, 16/3 = 5 and max = 0 + 3, giving 8 bytes, exactly one full group plus a
        // padded 4-char tail.
        int max = (((raw.length << 2) / 3) / 76 + 3);
        byte dst[] = new byte[(((raw.length << 2) / 3) + max)];
        // blockLen is the length rounded down to a multiple of 3, so the loop only reads whole
        // groups and never indexes past the array.
        int blockLen = raw.length - (raw.length % 3);
        int pos = 0;

        for (int i = 0; i < blockLen; i += 3) {
            c1 = raw[i] & 0xff;
            c2 = raw[i + 1] & 0xff;
            c3 = raw[i + 2] & 0xff;

            c = c1 >> 2;
            dst[pos++] = encodeTable[c];
            c = ((c1 & 3) << 4) | (c2 >> 4);
            dst[pos++] = encodeTable[c];
            c = ((c2 & 0xf) << 2) | (c3 >> 6);
            dst[pos++] = encodeTable[c];
            c = c3 & 0x3f;
            dst[pos++] = encodeTable[c];

            // pos - bytesWritten counts encoded characters only, because each inserted newline is
            // also added to bytesWritten. After 19 groups (57 input bytes, 76 chars) a '\n' is
            // written.
            if (((pos - bytesWritten) % 76) == 0 && pos != 0) {
                dst[pos++] = '\n';
                bytesWritten++;
            }
        }

        // One leftover byte yields two characters plus "==", and two leftover bytes yield three
        // plus "="; the unused low bits of the last index are zero.
        switch (raw.length % 3) {
        case 1:
            c1 = raw[blockLen] & 0xff;
            c = c1 >> 2;
            dst[pos++] = encodeTable[c];
            c = ((c1 & 3) << 4);
            dst[pos++] = encodeTable[c];
            dst[pos++] = '=';
            dst[pos++] = '=';
            break;
        case 2:
            c1 = raw[blockLen] & 0xff;
            c2 = raw[blockLen + 1] & 0xff;
            c = c1 >> 2;

            dst[pos++] = encodeTable[c];
            c = ((c1 & 3) << 4) | (c2 >> 4);
            dst[pos++] = encodeTable[c];
            c = ((c2 & 0xf) << 2);
            dst[pos++] = encodeTable[c];
            dst[pos++] = '=';
            break;
        }

        // The output bytes are all ASCII, so charSet only has to decode them; an unknown charset
        // name throws UnsupportedEncodingException.
        return new String(dst, 0, pos, charSet);
    }

    // Inserts a space after every 15 encoded groups.
    public static String encodeSpaced(byte[] raw) {
        int c;
        int inBufferLen = raw.length;
        StringBuffer dst = new StringBuffer(raw.length * 3 / 2);
        // With fewer than 3 bytes inputEnd is negative and the loop is skipped; empty input
        // matches neither tail branch and returns "".
        int inputEnd = inBufferLen - 3;
        int line = 0;
        int pos = 0;

        while (pos <= inputEnd) {
            // Packs three bytes into one 24-bit value, which the four appends read back as 6-bit
            // indexes from the top down.
            c = ((raw[pos] & 0xff) << 16) | ((raw[pos + 1] & 0xff) << 8)
                    | (raw[pos + 2] & 0xff);

            dst.append(encodeChars[(c >> 18) & 63]);
            dst.append(encodeChars[(c >> 12) & 63]);
            dst.append(encodeChars[(c >> 6) & 63]);
            dst.append(encodeChars[(c) & 63]);

            pos += 3;

            if (line++ >= 14) {
                dst.append(" ");
                line = 0;
            }
        }

        // pos now points at the first unencoded byte, so inBufferLen - 2 means two bytes remain
        // and inBufferLen - 1 means one; this tail group gets no space check.
        if (pos == inBufferLen - 2) {
            c = ((raw[pos] & 0xff) << 16) | ((raw[pos + 1] & 0xff) << 8);

            dst.append(encodeChars[(c >> 18) & 63]);
            dst.append(encodeChars[(c >> 12) & 63]);
            dst.append(encodeChars[(c >> 6) & 63]);
            dst.append("=");
        } else if (pos == inBufferLen - 1) {
            c = ((raw[pos] & 0xff) << 16);

            dst.append(encodeChars[(c >> 18) & 63]);
            dst.append(encodeChars[(c >> 12) & 63]);
            dst.append("==");
        }

        return dst.toString();
    }

}
