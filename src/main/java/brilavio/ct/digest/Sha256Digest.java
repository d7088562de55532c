/*
 * Computes a SHA-256 digest in one pass. compute splits the message into 64-byte blocks and calls
 * compressBlock on each, which updates the eight-word state in hmemory in place. The tail is
 * padded with a 0x80 marker, zeros and the big-endian bit length, over one or two extra
 * compressions. The eight state words are written out in order through ByteArrayUtils.intToBytes.
 */
package brilavio.ct.digest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import brilavio.crypto.api.HashAlgorithm;
import brilavio.ct.util.ByteArrayUtils;

public class Sha256Digest
  implements HashAlgorithm
{
  private static final long serialVersionUID = 1L;
  /**
   * Sixty-four round constants, one per round, read as K[i] in compressBlock.
   */
  private int[] K = { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998 };
  
  /**
   * Loads sixteen big-endian words from block, extends the schedule to 64 words, runs 64 rounds
   * and adds the working variables back into hmemory.
   */
  private void compressBlock(byte[] block, int[] hmemory)
  {
  
    int[] w = new int[16];
    int[] h = new int[8];
    int i;
    for (i = 0; i < 16; i++)
    {
      w[i] = 0;
      for (int j = 0; j < 4; j++)
      {
        w[i] <<= 8;
        // The 0xFF mask keeps each byte unsigned before it is added.
        w[i] += (block[((i << 2) + j)] & 0xFF);
      }
    }
    for (i = 0; i < 8; i++) {
      h[i] = hmemory[i];
    }
    int j = h[0];
    int k = h[1];
    int l = h[2];
    int m = h[3];
    int n = h[4];
    int o = h[5];
    int p = h[6];
    int q = h[7];
    int[] r = new int[64];
    for (i = 0; i < 16; i++) {
      r[i] = w[i];
    }
    // i is already 16 after the copy loop, so extension continues from there.
    for (; i < 64; i++)
    {
      // s0 and s1 mix two rotations with a logical shift (>>>), so no sign bits are pulled in.
      int s0 = Integer.rotateRight(r[(i - 15)], 7) ^ Integer.rotateRight(r[(i - 15)], 18) ^ r[(i - 15)] >>> 3;
      int s1 = Integer.rotateRight(r[(i - 2)], 17) ^ Integer.rotateRight(r[(i - 2)], 19) ^ r[(i - 2)] >>> 10;
      // Each new word sums the words 16 and 7 places back with s0 and s1, wrapping modulo 2^32.
      r[i] = (r[(i - 16)] + s0 + r[(i - 7)] + s1);
    }
    for (i = 0; i < 64; i++)
    {
      // t0 adds a rotation mix of n, a choice between o and p picked bit by bit by n, q, K[i] and
      // r[i].
      int t0_T1_term = Integer.rotateRight(n, 6) ^ Integer.rotateRight(n, 11) ^ Integer.rotateRight(n, 25);
      int t0_Ch_term = n & o ^ (n ^ 0xFFFFFFFF) & p;
      int t0 = t0_T1_term + t0_Ch_term + q + this.K[i] + r[i];
      
      // t1 adds a rotation mix of j to the majority of j, k and l.
      int t1_T0_term = Integer.rotateRight(j, 2) ^ Integer.rotateRight(j, 13) ^ Integer.rotateRight(j, 22);
      
      int t1_Maj_term = j & k ^ j & l ^ k & l;
      int t1 = t1_T0_term + t1_Maj_term;
      
      // Only n and j take new values; the other variables shift down one place.
      q = p;
      p = o;
      o = n;
      n = m + t0;
      m = l;
      l = k;
      k = j;
      j = t0 + t1;
    }
    // Adds this block's result to the incoming state instead of replacing it.
    h[0] += j;h[1] += k;
    h[2] += l;h[3] += m;
    h[4] += n;h[5] += o;
    h[6] += p;h[7] += q;
    
    for (i = 0; i < 8; i++) {
      hmemory[i] = h[i];
    }
  }
  
  @Override
  public byte[] compute(byte[] message)
    throws IOException
  {
    // Initial eight-word chaining state, changed in place by compressBlock.
    int[] hmemory = { 1779033703, -1150833019, 1013904242, -1521486534, 1359893119, -1694144372, 528734635, 1541459225 };
    

    byte[] block = new byte[64];
    

    int nextBlockOffset = 0;
    // Only full 64-byte chunks are compressed here; a 64-byte message leaves no tail.
    for (int blockNumber = 0; blockNumber <= message.length - 64; blockNumber += 64)
    {
      for (int offset = 0; offset < 64; offset++) {
        block[offset] = message[(blockNumber + offset)];
      }
      compressBlock(block, hmemory);
      nextBlockOffset = blockNumber + 64;
    }
    int nBytesLeft = message.length - nextBlockOffset;
    
    int offset = 0;
    for (offset = 0; offset < nBytesLeft; offset++) {
      block[offset] = message[(nextBlockOffset + offset)];
    }
    // A tail of at most 55 bytes fits the marker and length in one block; a longer tail needs one
    // extra compression.
    if (message.length - nextBlockOffset < 56)
    {
      block[(offset++)] = Byte.MIN_VALUE;
      while (offset < 56)
      {
        block[offset] = 0;
        offset++;
      }
    }
    else
    {
      block[(offset++)] = Byte.MIN_VALUE;
      while (offset < 64)
      {
        block[offset] = 0;
        offset++;
      }
      compressBlock(block, hmemory);
      for (offset = 0; offset < 56; offset++) {
        block[offset] = 0;
      }
    }
    // Length in bits, stored big-endian in bytes 56 to 63; a 2-byte message puts 16 in byte 63.
    int messageBitLength = message.length << 3;
    for (offset = 1; offset <= 8; offset++)
    {
      block[(64 - offset)] = ((byte)(messageBitLength % 256));
      messageBitLength /= 256;
    }
    // A nonzero remainder means the length needs more than eight bytes, so an exception is thrown.
    if (messageBitLength > 0) {
      throw new IOException("Sha256 : input too long");
    }
    compressBlock(block, hmemory);
    
    // State words are written in order h0 to h7 to form the digest.
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    for (offset = 0; offset < 8; offset++) {
      oStream.write(ByteArrayUtils.intToBytes(hmemory[offset]));
    }
    byte[] digest = oStream.toByteArray();
    oStream.close();
    return digest;
  }
  
  @Override
  public int getHashSize()
  {
    // Digest size in bytes: eight 32-bit words.
    return 32;
  }
  
  @Override
  public String getName()
  {
    return "SHA256";
  }
}
