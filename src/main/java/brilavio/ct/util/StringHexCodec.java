/*
 * Writes each char as four hex digits, appends 0000 when nullTerminated is set, and hands the hex
 * text to HexCodec.decode, so "A" becomes 0041, followed by 0000 when terminated.
 */
package brilavio.ct.util;

import brilavio.fw.util.HexCodec;

/**
 * Encodes a string as UTF-16 big-endian bytes.
 *
 */

public class StringHexCodec {

    static public byte[] toUtf16Hex(String input, boolean nullTerminated) {
        StringBuilder sb = new StringBuilder();
        char[] x = input.toCharArray();
        for (char aX:x) {
            sb.append(String.format("%04x", (int) aX));
        }
        if (nullTerminated) {
            sb.append("0000");
        }
        return HexCodec.decode(sb.toString());
    }
}
