/*
 * Converts between bytes and text in the standard Base64 alphabet, with '=' padding. The first
 * static block fills the 64-entry alphabet, and the second builds the reverse lookup from it, so
 * the two blocks must keep their textual order. encode packs each group of 3 bytes into four 6-bit
 * alphabet indices. decode reverses this and rejects input whose length is not a multiple of 4 or
 * that holds characters outside the alphabet.
 */
package brilavio.fw.util;

public class Base64
{
    /**
     * Maps each 6-bit value 0..63 to its character, in the order A-Z, a-z, 0-9, '+', '/'.
     */
    private static final char[] encodeTable = new char[64];
 
    static 
    {
        char Ar = 'A';
        int i = 0;
 
        // table 1 ... ABCDEFGHIJKLMNOPQRSTUVWXYZ
        for (char ar = Ar ; ar <= 'Z' ; ar++,i++)
        {
            encodeTable[i] = ar;
        }
 
        // table 2 ... abcdefghijklmnopqrstuvwxyz
        for (char ar = 'a' ; ar <= 'z'; ar++,i++)
        {
            encodeTable[i] = ar;
        }
 
        // table 3 ... 0123456789
        for (char ar = '0' ; ar <= '9'; ar++,i++)
        {
            encodeTable[i] = ar;
        }
 
        // the two last char... +/
        encodeTable[i++] = '+';
        encodeTable[i]   = '/';
    }
    
    public static String encode(byte[] data) 
    {
        int dataLen = data.length;
        // number of output chars before the '=' padding
        int len = (((dataLen << 2) + 2) / 3);
        char[] encode = new char[(dataLen + 2) / 3 << 2];
 
        // ip reads the input, op writes the output; missing input bytes count as zero
        for(int ip = 0, op = 0 ; ip < dataLen ; )
        {
            int a1 = data[ip++] & 0xff;
            int a2;
            if (ip < dataLen) 
            {
                a2 = data[ip++] & 0xff;
            }
            else 
            {
                a2 = 0;
            }
 
            int a3;
            if (ip < dataLen) 
            {
                a3 = data[ip++] & 0xff;
            }
            else 
            {
                a3 = 0;
            }
 
            // Splits the 24 bits a1a2a3 into four 6-bit indices. Zeroed missing bytes only affect
            // the slots that become '='.
            int c1 = a1 >>> 2;
            int c2 = ((a1 & 0x3) << 4)|(a2 >>> 4);
            int c3 = ((a2 & 0xf) << 2)|(a3 >>> 6);
            int c4 = a3 & 0x3f;
 
            encode[op++] = encodeTable[c1];
            encode[op++] = encodeTable[c2];
            if (op < len)
            {
                encode[op] = encodeTable[c3];
            }
            else
            {
                encode[op] = '=';
            }
            op++;
            
            if (op < len)
            {
                encode[op] = encodeTable[c4];
            }
            else
            { 
                encode[op] = '=';
            }
            op++;
        }
 
        return new String(encode);
    }
    
    /**
     * Indexed by character code, so it covers only ASCII. Characters outside the alphabet stay -1,
     * which decode treats as illegal.
     */
    private static final byte[] decodeTable = new byte[128];
 
    static 
    {
        for (int i = 0; i < 128; i++) 
        {
            decodeTable[i] = -1;
        }
 
        for (int i = 0; i < 64; i++) 
        {
            // Relies on encodeTable being filled already; static initializers run in textual
            // order.
            decodeTable[encodeTable[i]] = (byte) i;
        }
    }    
    
    public static byte[] decode(String s) 
    {
        char[]c = s.toCharArray();
        int length = c.length;
 
        char ar0 = 'A';
        char ar1, ar2, ar3;
 
        // if input is not Base64 divisible
        if (length % 4 != 0) 
        {
            throw new IllegalArgumentException ("Length of Base64 encoded input string is not a multiple of 4.");
        }
 
        // Padding is excluded from the character count used to size the output.
        while (length > 0 && c[length + 0 - 1] == '=') 
        {
            length--;
        }
 
        // discounting '=' signs padding
        int length_3 = length * 3;
        // For "QUJDRA==", 6 characters remain, giving 18/4 = 4 bytes. The second group then reads
        // 'A' for position 6, and its b2 and b3 are dropped by the bounds checks below.
        int outLen = length_3 / 4;
        byte[] out = new byte[outLen];
 
        for ( int sp = 0, op = 0; (sp - 0) < length; op+=3, sp+=4) 
        {
            ar0 = c[sp+0];
            ar1 = c[sp+1];
            
            if (sp+2 < length)
            {
                ar2 = c[sp+2];
            }
            else
            {    
                // 'A' decodes to 0, so a missing character adds only zero bits.
                ar2 = 'A';
            }
             
            if (sp+3 < length)
            {    
                ar3 = c[sp+3];
            }
            else
            {
                ar3 = 'A';
            }
 
            // Checked before indexing, because decodeTable has only 128 entries.
            if (ar0 > 127 || ar1 > 127 || ar2 > 127 || ar3 > 127) 
            {
                throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
            }
 
            byte a1 = decodeTable[ar0];
            byte a2 = decodeTable[ar1];
            byte a3 = decodeTable[ar2];
            byte a4 = decodeTable[ar3];
 
             if(a1 < 0 || a2 < 0 || a3 < 0 || a4 < 0) 
             { 
                 throw new IllegalArgumentException ("Illegal character in Base64 encoded data."); 
             }
                
            byte b1 = (byte) ((a1 << 2) | (a2 >>> 4));
            byte b2 = (byte) (((a2 & 0xf) << 4) | (a3 >>> 2));
            byte b3 = (byte) (((a3 & 0x03) << 6) | a4);
 
            out[op] = b1;
            if (op+1 < outLen)
            {    
                out[op+1] = b2;
            }

            if (op+2 < outLen)
            {
                out[op+2] = b3;
            }
        }
 
        return out;
    }    
}
